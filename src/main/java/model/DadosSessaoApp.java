/*
 * Holds three session strings (id, tef, name) with no checks or defaults; each setter returns the
 * same instance, so calls can be chained.
 */
package model;

public class DadosSessaoApp {

	private String id;
	private String tef;
	private String name;

	public String getId() {
		return this.id;
	}

	public String getTef() {
		return this.tef;
	}

	public String getName() {
		return this.name;
	}

	public DadosSessaoApp setId(String s) {
		this.id = s;
		return this;
	}

	public DadosSessaoApp setTef(String s) {
		this.tef = s;
		return this;
	}

	public DadosSessaoApp setName(String s) {
		this.name = s;
		return this;
	}

}
