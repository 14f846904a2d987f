/*
 * Swing action that sends a test print to the printer in the table row being edited. It converts
 * the editing row to a model index, reads the ID from column 0 and asks ServiceImpressora for the
 * printer's record as JSON. The library type and model codes in that record pick the print path: a
 * model-specific service for type 1, a fixed PDF sent through PrintFunctionSB for type 2, and
 * fixed raw base64 bytes through PrintFunctionSB for types 3 and 4. Each PrintFunctionSB path
 * calls init, findPrinter, append, print and stop in that order. Any exception ends in an error
 * dialog.
 */
package components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.json.JSONObject;

import qz.PrintFunctionSB;

import service.ServiceBematech4200TH;
import service.ServiceDarumaDR700;
import service.ServiceEpson;
import service.ServiceImpressora;

class PrintImpressoraAction extends AbstractAction {
    private final JTable table;
    /**
     * Each click on a type 1 printer replaces this with a new service for that record.
     */
    private ServiceBematech4200TH serviceBematech4200TH;
    private ServiceDarumaDR700 serviceDarumaDR700;
    private ServiceEpson serviceEpson;

    public PrintImpressoraAction(JTable table) {
        super("Imprimir");
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
            try{

                PrintFunctionSB printFunction = new PrintFunctionSB();
                ServiceImpressora serviceImpressora = new ServiceImpressora();
                // getEditingRow gives a view index; converting it keeps the lookup on the right
                // record when the table is sorted or filtered.
                int row = table.convertRowIndexToModel(table.getEditingRow());
                String id_impressora = table.getModel().getValueAt(row, 0).toString();

                JSONObject jsonDadosImpressora;
                // The returned record supplies the type code, model code, model name and id used
                // by every branch below.
                jsonDadosImpressora = serviceImpressora.exibir(id_impressora);

                // getString throws if a key is missing, and the catch below then shows the error
                // instead of printing.
                String id_lib_impressora_tipo = jsonDadosImpressora.getString("id_lib_impressora_tipo");
                String id_modelo = jsonDadosImpressora.getString("id_modelo");
                String modelo = jsonDadosImpressora.getString("modelo");

                // Codes are compared as strings; a type other than 1 to 4, or a type 1 model other
                // than 1 or 2, matches no case, so nothing is printed and no message appears.
                switch(id_lib_impressora_tipo){

                    case"1":

                        switch (id_modelo) {
                            case "1":

                                // The service is built from the record's id, prints its test page,
                                // and then has its port closed.
                                serviceBematech4200TH = new ServiceBematech4200TH(jsonDadosImpressora.getString("id"));
                                serviceBematech4200TH.imprimir_teste();
                                serviceBematech4200TH.FechaPorta();

                                break;

                            case "2":

                                // Built from the record's id like the model 1 service, then its
                                // test page is printed.
                                serviceDarumaDR700 = new ServiceDarumaDR700(jsonDadosImpressora.getString("id"));
                                serviceDarumaDR700.imprimir_teste();
                                break;
                        }
                        break;
                    // Type 2 sends a fixed base64 PDF data URI instead of raw bytes.
                    case"2":

                        String base64 = "data:application/pdf;base64,JVBERi0xLjYKJeLjz9MKMiAwIG9iago8PC9GaWx0ZXIvRmxhdGVEZWNvZGUvTGVuZ3RoIDQ0OD4+c3RyZWFtCnicVZM7b90wDIV3/QqO9hBXL1ryWiAZggRoAW9FB6fxTS9yH4ljIMi/L6l34UE65jniZ8F8F99nIcFbDfOzuJ3FT37x7U6BGmE+CAWSHlZqcA6QFmNgPotf3Y+tv1HYHS/7usF52V6OF9jXjx3elpcVDr2R3XWDxd68XclpZbdvvZLdctz73/M995JgtYKz8LQinHhVjta/4iAuAic7TFOyoB+DCPUsQiia9eQGBDlINhupSHgWJ6qYKlqzt4pPKXZjWJZAlhwhMInkpDuxkl+GTT0wAwUTOh8F14uYitmoAkS9FaOoMeIZOTXqP3vEyQGvMdLFRJEcITbj2aotmMnwF9HG17tKTNGETkaBgTaKkErtdUWi7oZhtE241Laq1p+AcsATdMQNiSI5wnDOsFXTxgUTmHFqcCNUMOGogwj1LFz9aYytSHSkZRijE65VjWr9CSgHPF1qxA2JIjnCcOjIaiVR8EG8wXphGSqYEG0UXM9ikNqPFYm6jwxjZcJF16jWn4BywEuVcEOiSI6kYfbtLGvrB1RgfZrjHmlSexrlT57PdVuf4anXsvuCh+VpPT0urxtbhj/Xc57cf0j44JEKZW5kc3RyZWFtCmVuZG9iago0IDAgb2JqCjw8L0NvbnRlbnRzIDIgMCBSL1R5cGUvUGFnZS9SZXNvdXJjZXM8PC9Qcm9jU2V0IFsvUERGIC9UZXh0IC9JbWFnZUIgL0ltYWdlQyAvSW1hZ2VJXS9Gb250PDwvRjEgMSAwIFI+Pj4+L1BhcmVudCAzIDAgUi9NZWRpYUJveFswIDAgNTk1IDg0Ml0+PgplbmRvYmoKMSAwIG9iago8PC9TdWJ0eXBlL1R5cGUxL1R5cGUvRm9udC9CYXNlRm9udC9IZWx2ZXRpY2EvRW5jb2RpbmcvV2luQW5zaUVuY29kaW5nPj4KZW5kb2JqCjMgMCBvYmoKPDwvS2lkc1s0IDAgUl0vVHlwZS9QYWdlcy9Db3VudCAxPj4KZW5kb2JqCjUgMCBvYmoKPDwvUGFnZU1vZGUvVXNlTm9uZS9QYWdlTGF5b3V0L09uZUNvbHVtbi9UeXBlL0NhdGFsb2cvUGFnZXMgMyAwIFIvVmlld2VyUHJlZmVyZW5jZXM8PC9EaXNwbGF5RG9jVGl0bGUgdHJ1ZS9QcmludFNjYWxpbmcvTm9uZT4+Pj4KZW5kb2JqCjYgMCBvYmoKPDwvS2V5d29yZHMoTWFyZ2luIHRlc3QpL01vZERhdGUoRDoyMDE3MTIyOTE3NDcxNVopL0NyZWF0b3IoTGFiZWxNYWtyLmNvbSkvQ3JlYXRpb25EYXRlKEQ6MjAxNzEyMjkxNzQ3MTVaKS9Qcm9kdWNlcihpVGV4dK4gNS40LjIgqTIwMDAtMjAxMiAxVDNYVCBCVkJBIFwoQUdQTC12ZXJzaW9uXCkpL1RpdGxlKFByaW50ZXIgbWFyZ2luIHRlc3QgcGFnZSBmb3IgYTQtcG9ydHJhaXQpPj4KZW5kb2JqCnhyZWYKMCA3CjAwMDAwMDAwMDAgNjU1MzUgZiAKMDAwMDAwMDY4NyAwMDAwMCBuIAowMDAwMDAwMDE1IDAwMDAwIG4gCjAwMDAwMDA3NzUgMDAwMDAgbiAKMDAwMDAwMDUzMCAwMDAwMCBuIAowMDAwMDAwODI2IDAwMDAwIG4gCjAwMDAwMDA5NzAgMDAwMDAgbiAKdHJhaWxlcgo8PC9JbmZvIDYgMCBSL0lEIFs8OTAyMmY3MTExODUyYjllMjYxNjgyNjFlYWVjYTVkY2I+PDUwZDU0M2Y5NDM1ODJmM2E2YzVjYmU2Njc3MjJkOWJkPl0vUm9vdCA1IDAgUi9TaXplIDc+PgolaVRleHQtNS40LjIKc3RhcnR4cmVmCjEyMDQKJSVFT0YK";

                        printFunction.init();
                        // The printer is looked up by the record's model name in lower case, so
                        // the stored name's letter case does not affect the match.
                        printFunction.findPrinter(modelo.toLowerCase());
                        printFunction.appendPDF(base64);
                        // PDF content goes out through printPS, while the raw byte branch below
                        // uses print.
                        printFunction.printPS();
                        // stop ends the session started by init, so the next click starts from
                        // init again.
                        printFunction.stop();

                        break;

                    // Types 3 and 4 share one path, appending a fixed base64 byte string as raw
                    // data.
                    case"3":
                    case"4":

                        printFunction.init();
                        printFunction.findPrinter(modelo.toLowerCase());
                        printFunction.append64("G0AbYQEbZARUZXN0ZSBkZSBJbXByZXNzG3QCxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm9UZXN0ZSBkZSBJbXByZXNzxm8bZAQdVkED");
                        printFunction.print();
                        printFunction.stop();

                        break;
                }

            } catch (Exception e1) {
                // The message may come from a missing JSON key, the record lookup or any print
                // call; the title marks it as a test print error.
                JOptionPane.showMessageDialog(null, e1.getMessage(), "Impressão de Teste", JOptionPane.ERROR_MESSAGE);
            }
    }
}
