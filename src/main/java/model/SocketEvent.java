package model;

/**
 * What SocketIOv051 has already done on its socket: the "autenticado" listener added, and the TEF
 * flags that it sends after each authentication.
 */
public class SocketEvent {

	/**
	 * Public and mutable; all start false and nothing here resets them.
	 */
	public boolean event_autenticado = false;
	public boolean event_tef_stone = false;
	public boolean event_tef_getcard = false;

}
