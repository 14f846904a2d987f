/*
 * Keeps a Socket.IO connection to a backend that sends print jobs and card (TEF) transactions to
 * this machine, and forwards each result through ServicePool. The constructor picks the endpoint
 * from the session protocol and registers the base listeners. The caller then sets the token, the
 * config id and the TEF services before calling conectar. When the server sends "conectado", the
 * token is sent; on "autenticado", the work listeners are added and the local TEF flags are sent
 * again. The flags in socketEvent are shared: they stop the "autenticado" listener from being
 * added twice and record which TEF modes are on.
 */
package service;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.swing.JOptionPane;

import model.DadosSessaoConta;
import model.SocketEvent;
import model.api.TransacaoTef;
import model.api.TransacaoTefResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOv051 {
    // SOCKET
    Socket socket;

    // OBJETOS
    SocketEvent socketEvent;

    // VARIAVEIS
    String endpoint_prod = "https://ws.backend.example:8000/systembridge";
    String endpoint_qa = "https://node.backend.example:8000/systembridge";
    /**
     * Must be set before the server sends "conectado"; if it is still null, autenticar_token shows
     * an error dialog and sends nothing.
     */
    String token = null;
    String id_config_systembridge = null;

    // INTERFACES
    ServiceTefStone serviceTefStone;
    /**
     * Both service fields are read inside the listeners when an event arrives, not when the
     * listener is added, so a setter called after conectar still takes effect for later
     * transactions.
     */
    ServiceTefGetcard serviceTefGetcard;

    // CONTROLE
    Boolean has_authenticated = false;

    /**
     * Builds the socket and its base listeners but does not connect. An IllegalStateException from
     * createSocket for an unknown protocol is not caught there, so it leaves this constructor.
     */
    public SocketIOv051() throws URISyntaxException {
        socketEvent = new SocketEvent();
        ServiceDadosSessao serviceDadosSessao = new ServiceDadosSessao();
        DadosSessaoConta dadosConta = serviceDadosSessao.get_dados_conta();
        this.createSocket(dadosConta.getProtocolo());
        this.prepareSocket();
    }

    /**
     * Each setter returns this, so a caller can chain them, e.g. new
     * SocketIOv051().set_token(t).set_id_config_systembridge(id).conectar().
     */
    public SocketIOv051 setServiceTefStone(ServiceTefStone _serviceTefStone) {
        serviceTefStone = _serviceTefStone;
        return this;
    }

    public SocketIOv051 setServiceTefGetcard(ServiceTefGetcard _serviceTefGetcard) {
        serviceTefGetcard = _serviceTefGetcard;
        return this;
    }

    public SocketIOv051 set_token(String _token) {
        token = _token;
        return this;
    }

    public SocketIOv051 set_id_config_systembridge(String _id_config_systembridge) {
        id_config_systembridge = _id_config_systembridge;
        return this;
    }

    public SocketIOv051 conectar() {
        this.socket.connect();
        return this;
    }

    public SocketIOv051 desconectar() {
        this.socket.disconnect();
        return this;
    }

    /**
     * Called from the "conectado" listener. A missing token is thrown and then caught below, so
     * the user sees a dialog instead of an exception, while a JSONException is only logged.
     */
    private void autenticar_token() throws Exception {
        try {
            if (token == null) {
                throw new Exception("Não foi possivel obter o Token para autenticação no socket");
            } else {
                JSONObject json_param;

                json_param = new JSONObject();
                json_param.put("token", token);
                json_param.put("id_config_systembridge", id_config_systembridge);

                socket.emit("autenticar_token", json_param);

                // Verifica se evento já foi adicionado
                if (!socketEvent.event_autenticado) {
                    socket.on("autenticado", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            log_console("---== ACESSO AUTORIZADO ==---");

                            // These three calls add new listeners on every authentication. The
                            // EVENT_DISCONNECT handler removes them, so each session has one set
                            // and no listener runs twice.
                            impressora_spool();
                            tef_stone();
                            tef_getcard();
                            // Re-sends the current TEF flags after each authentication, so the
                            // server state matches the local flags after a reconnection.
                            check_tef_stone_status();
                            check_tef_getcard_status();
                        }
                    });

                    socketEvent.event_autenticado = true;
                }
            }
        } catch(JSONException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        } catch(Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Autenticação do Token", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void impressora_spool() {
        socket.on("impressora_spool", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    ServiceImpressora serviceImpressora = new ServiceImpressora();

                    // The payload must be a JSON string holding an "arr_dados" object. A
                    // non-String argument or a missing key throws, and the catch below logs it.
                    JSONObject jsonRetorno = new JSONObject((String)args[0]);
                    JSONObject jsonArrDados = jsonRetorno.getJSONObject("arr_dados");

                    // Spool messages with no "impressora" array are ignored without any log line.
                    if (jsonArrDados.has("impressora")) {
                        log_console("---== RECEBEMOS COMANDO DE IMPRESSAO ==---");
                        serviceImpressora.proc_retorno_retaguarda(jsonArrDados.getJSONArray("impressora"));
                    }
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Sends only when the flag changes, so calling it twice emits once. The stored flag is what
     * check_tef_stone_status sends again after each authentication.
     */
    public void tef_stone_on() {
        if (!socketEvent.event_tef_stone) {
            socket.emit("tef_stone_on");
            socketEvent.event_tef_stone = true;

            log_console("---== TEF STONE: HABILITADO ==---");
        }
    }

    public void tef_stone_off() {
        if (socketEvent.event_tef_stone) {
            socket.emit("tef_stone_off");
            socketEvent.event_tef_stone = false;

            log_console("---== TEF STONE: DESABILITADO ==---");
        }
    }

    /**
     * Unlike tef_stone_on/off, this always emits, whatever the last state sent was.
     */
    private void check_tef_stone_status() {
        if (socketEvent.event_tef_stone) {
            socket.emit("tef_stone_on");
        } else if (!socketEvent.event_tef_stone) {
            socket.emit("tef_stone_off");
        }
    }


    public void tef_getcard_on() {
        if (!socketEvent.event_tef_getcard) {
            socket.emit("tef_getcard_on");
            socketEvent.event_tef_getcard = true;

            log_console("---== GETCARD: HABILITADO ==---");
        }
    }

    public void tef_getcard_off() {
        if (socketEvent.event_tef_getcard) {
            socket.emit("tef_getcard_off");
            socketEvent.event_tef_getcard = false;

            log_console("---== GETCARD: DESABILITADO ==---");
        }
    }

    private void check_tef_getcard_status() {
        if (socketEvent.event_tef_getcard) {
            socket.emit("tef_getcard_on");
        } else if (!socketEvent.event_tef_getcard) {
            socket.emit("tef_getcard_off");
        }
    }

    /**
     * Sales and cancellations take the same path, so any difference between them is carried in the
     * deserialized TransacaoTef.
     */
    private void tef_stone() {
        socket.on("tef_stone", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    log_console("---== TEF STONE ==---");

                    ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
                    ServicePool servicePool = new ServicePool();
                    Gson gson = new Gson();
                    String jsonRequest = (String)args[0];

                    TransacaoTef transacaoTef = gson.fromJson(jsonRequest, TransacaoTef.class);
                    // Passes whatever serviceTefStone holds at this moment, which is null if
                    // setServiceTefStone was never called.
                    serviceGerenciadorTEF.setServiceTefStone(serviceTefStone);

                    TransacaoTefResponse transacaoTefResponse = serviceGerenciadorTEF.proc_transacao_tef(transacaoTef);
                    servicePool.enviar_retorno_transacao_tef(transacaoTefResponse);
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        socket.on("tef_stone_cancelamento", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    log_console("---== TEF STONE [CANCELAMENTO] ==---");

                    ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
                    ServicePool servicePool = new ServicePool();
                    Gson gson = new Gson();
                    String jsonRequest = (String)args[0];

                    TransacaoTef transacaoTef = gson.fromJson(jsonRequest, TransacaoTef.class);
                    serviceGerenciadorTEF.setServiceTefStone(serviceTefStone);

                    TransacaoTefResponse transacaoTefResponse = serviceGerenciadorTEF.proc_transacao_tef(transacaoTef);
                    servicePool.enviar_retorno_transacao_tef(transacaoTefResponse);
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    private void tef_getcard() {
        socket.on("tef_getcard", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    ServiceGerenciadorTEF serviceGerenciadorTEF = new ServiceGerenciadorTEF();
                    ServicePool servicePool = new ServicePool();
                    Gson gson = new Gson();
                    String jsonRequest = (String)args[0];

                    TransacaoTef transacaoTef = gson.fromJson(jsonRequest, TransacaoTef.class);
                    // The Getcard service goes to both ServicePool and the manager, while the
                    // Stone path only gives its service to the manager.
                    servicePool.setServiceTefGetcard(serviceTefGetcard);
                    serviceGerenciadorTEF.setServiceGetcard(serviceTefGetcard);

                    TransacaoTefResponse transacaoTefResponse = serviceGerenciadorTEF.proc_transacao_tef(transacaoTef);
                    servicePool.enviar_retorno_transacao_tef(transacaoTefResponse);
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    private void createSocket(String protocolo) {
        try {
            IO.Options opts;
            opts = new IO.Options();
            // Two separate contexts are built: one set as the library default and one in these
            // options.
            IO.setDefaultSSLContext(createSSLContext());
            opts.sslContext = createSSLContext();
            opts.forceNew = false;
            // With reconnection on, each automatic reconnect first runs the EVENT_DISCONNECT
            // cleanup, and then authentication adds the work listeners again.
            opts.reconnection = true;
            // A null protocolo throws NullPointerException here, which is not caught.
            if (protocolo.equals("http://")) {
                System.out.println("Endpoint Socket: " + endpoint_qa);
                socket = IO.socket(endpoint_qa, opts);
            } else if (protocolo.equals("https://")) {
                System.out.println("Endpoint Socket: " + endpoint_prod);
                socket = IO.socket(endpoint_prod, opts);
            } else {
                throw new IllegalStateException("Não foi possível obter o Protocolo definido no momento do Login!");
            }
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * EVENT_CONNECT does nothing; authentication starts only when the server sends its own
     * "conectado" event.
     */
    private void prepareSocket() {
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... os) {
            }
        });
        socket.on("conectado", new Emitter.Listener() {
            @Override
            public void call(Object... os) {
                try {
                    autenticar_token();
                } catch (Exception ex) {
                    Logger.getLogger(SocketIOv051.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        socket.on("negado", new Emitter.Listener() {
            @Override
            public void call(Object... os) {
                log_console("---== ACESSO NEGADO ==---");
                // The session ends on the client side, and the work listeners added on
                // authentication are left to the disconnect handler.
                socket.disconnect();
            }
        });
        // off(name) removes every listener for that event. "autenticado", "conectado" and "negado"
        // are kept, so the next authentication adds the work listeners again.
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... os) {
                log_console("---== DESCONECTADO ==---");

                socket.off("impressora_spool");
                socket.off("tef_stone");
                socket.off("tef_stone_cancelamento");
                socket.off("tef_getcard");
            }
        });
    }

    private SSLContext createSSLContext() throws GeneralSecurityException, IOException {
        // This runs on every call; if BouncyCastle is already installed, insertProviderAt leaves
        // the provider list unchanged.
        Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("SSL");
            // Trust managers padrão: o certificado do servidor é validado
            sc.init(null, null, new java.security.SecureRandom());
            return sc;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private void log_console(String message) {
        // Prefixes each message with ServiceUtil's current date and time, e.g. "[<time>]: ---==
        // DESCONECTADO ==---".
        System.out.println("[" + ServiceUtil.getCurrentDateTime() + "]: " + message);
    }

    /**
     * Sends the text as it is, whatever the value of the TEF Stone flag.
     */
    public void sendTefMsg(String msg) {
        socket.emit("tef_stone_msg", msg);
    }
}
