package qz;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JEditorPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

/**
 * A print job for a system printer: init, findPrinter, one or more append calls, one print call,
 * stop. With no printer found nothing is printed.
 */
public class PrintFunctionSB {

	private PrintService printService;
	private ByteArrayOutputStream dados;
	private byte[] pdf;
	private StringBuilder html;
	private double largura;
	private double altura;
	private boolean autoSize;

	/**
	 * Must run before append, which writes into dados; stop calls it too.
	 */
	public void init() {
		this.printService = null;
		this.dados = new ByteArrayOutputStream();
		this.pdf = null;
		this.html = new StringBuilder();
		this.largura = 0;
		this.altura = 0;
		this.autoSize = false;
	}

	/**
	 * Picks the first print service whose lower-cased name contains the given name.
	 */
	public void findPrinter(String nome) {
		for (PrintService servico : PrintServiceLookup.lookupPrintServices(null, null)) {
			// Only the service name is lower-cased, so nome must be lower case to match; the first
			// match wins.
			if (servico.getName().toLowerCase().contains(nome)) {
				this.printService = servico;
				return;
			}
		}
		// On no match printService keeps its value, null after init, and the print methods then do
		// nothing.
		System.out.println("Impressora nao encontrada: " + nome);
	}

	/**
	 * Each character is one byte, so printer commands in the text reach the printer unchanged.
	 */
	public void append(String texto) {
		// Characters above U+00FF become '?'.
		byte[] bytes = texto.getBytes(StandardCharsets.ISO_8859_1);
		this.dados.write(bytes, 0, bytes.length);
	}

	public void append64(String base64) {
		byte[] bytes = Base64.getMimeDecoder().decode(base64);
		this.dados.write(bytes, 0, bytes.length);
	}

	/**
	 * Takes the PDF as base64, alone or in a data: URL.
	 */
	public void appendPDF(String base64) {
		// With no comma indexOf gives -1, so decoding starts at 0. Each call replaces the previous
		// PDF.
		this.pdf = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
	}

	public void appendHTML(String texto) {
		this.html.append(texto);
	}

	/**
	 * The page's width and height, in inches ("8.27in").
	 */
	public void setPaperSize(String width, String height) {
		// There are 72 points per inch: "8.27in" gives 595.44. Text that isn't a number throws
		// NumberFormatException.
		this.largura = Double.parseDouble(width.replace("in", "")) * 72;
		this.altura = Double.parseDouble(height.replace("in", "")) * 72;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	/**
	 * Sends the appended bytes as they are.
	 */
	public void print() throws Exception {
		if (this.printService != null) {
			this.printService.createPrintJob().print(new SimpleDoc(this.dados.toByteArray(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
		}
	}

	/**
	 * Prints the PDF at the paper size given, scaled to the page when autoSize is set.
	 */
	public void printPS() throws Exception {
		if (this.printService == null) {
			return;
		}
		try (PDDocument documento = PDDocument.load(this.pdf)) {
			Book livro = new Book();
			livro.append(new PDFPrintable(documento, this.autoSize ? Scaling.SCALE_TO_FIT : Scaling.ACTUAL_SIZE), this.formato(), documento.getNumberOfPages());
			this.imprimir(livro);
		}
	}

	/**
	 * Prints the HTML on one page as Swing renders it.
	 */
	public void printHTML() throws Exception {
		if (this.printService == null) {
			return;
		}
		final JEditorPane pagina = new JEditorPane("text/html", this.html.toString());
		Book livro = new Book();
		livro.append(new Printable() {
			@Override
			public int print(Graphics grafico, PageFormat formato, int indice) {
				((Graphics2D) grafico).translate(formato.getImageableX(), formato.getImageableY());
				// The huge height lets the pane lay out at page width; the second call then sizes
				// it to its content.
				pagina.setSize((int) formato.getImageableWidth(), Integer.MAX_VALUE);
				pagina.setSize((int) formato.getImageableWidth(), pagina.getPreferredSize().height);
				pagina.print(grafico);
				// The Book holds one page, so content taller than the page is cut off.
				return PAGE_EXISTS;
			}
		}, this.formato());
		this.imprimir(livro);
	}

	public void stop() {
		this.init();
	}

	private PageFormat formato() {
		PageFormat formato = new PageFormat();
		// Without setPaperSize the default paper is kept; with it, the printable area is the whole
		// sheet, with no margins.
		if (this.largura > 0) {
			Paper papel = new Paper();
			papel.setSize(this.largura, this.altura);
			papel.setImageableArea(0, 0, this.largura, this.altura);
			formato.setPaper(papel);
		}
		return formato;
	}

	private void imprimir(Book livro) throws Exception {
		PrinterJob trabalho = PrinterJob.getPrinterJob();
		trabalho.setPrintService(this.printService);
		trabalho.setPageable(livro);
		trabalho.print();
	}
}
