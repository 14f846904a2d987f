/*
 * Holds the Stone and Getcard services, each set by chaining, and forwards a transaction to one of
 * them.
 */
package service;

import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;

/**
 * Runs a transaction on the TEF service that it was handed.
 */
public class ServiceGerenciadorTEF {

	private ServiceTefStone serviceTefStone;
	private ServiceTefGetcard serviceTefGetcard;

	public ServiceGerenciadorTEF setServiceTefStone(ServiceTefStone _serviceTefStone) {
		serviceTefStone = _serviceTefStone;
		return this;
	}

	public ServiceGerenciadorTEF setServiceGetcard(ServiceTefGetcard _serviceTefGetcard) {
		serviceTefGetcard = _serviceTefGetcard;
		return this;
	}

	public TransacaoTefResponse proc_transacao_tef(TransacaoTef transacaoTef) throws Exception {
		// Stone wins when both are set; Getcard handles the transaction only when Stone is unset.
		if (serviceTefStone != null) {
			return serviceTefStone.proc_transacao(transacaoTef);
		}
		return serviceTefGetcard.proc_transacao(transacaoTef);
	}
}
