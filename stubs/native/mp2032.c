/* Stand-in for the Bematech MP-4200 TH library (mp2032): no printer, it writes what the printer
 * would receive to the file named as its port, text as it is and any other command as one
 * bracketed line naming it with its arguments. Each call answers 1, or 0 when the port is closed. */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static FILE *porta = NULL;

static int comando(const char *formato, ...) {
	va_list argumentos;
	if (!porta) return 0;
	va_start(argumentos, formato);
	fputc('[', porta);
	vfprintf(porta, formato, argumentos);
	fputs("]\n", porta);
	va_end(argumentos);
	fflush(porta);
	return 1;
}

static int texto(const char *dados, size_t tamanho) {
	if (!porta) return 0;
	fwrite(dados, 1, tamanho, porta);
	fflush(porta);
	return 1;
}

int ConfiguraModeloImpressora(int modelo) { return 1; }

int IniciaPorta(const char *nome) {
	if (porta) fclose(porta);
	porta = nome ? fopen(nome, "a") : NULL;
	return porta != NULL;
}

int FechaPorta(void) {
	if (!porta) return 0;
	fclose(porta);
	porta = NULL;
	return 1;
}

int FormataTX(const char *texto_, int tipoletra, int italico, int sublinhado, int expandido, int enfatizado) {
	return texto(texto_, strlen(texto_));
}

int ComandoTX(const char *dados, int tamanho) { return texto(dados, (size_t) tamanho); }

int AcionaGuilhotina(int modo) { return comando("AcionaGuilhotina %d", modo); }

int PrintNVBitmap(int imagem, int modo) { return comando("PrintNVBitmap %d %d", imagem, modo); }

int ImprimeCodigoQRCODE(int correcao, int modulo, int tipo, int versao, int codificacao, const char *codigo) {
	return comando("ImprimeCodigoQRCODE %d %d %d %d %d %s", correcao, modulo, tipo, versao, codificacao, codigo);
}

int ConfiguraCodigoBarras(int altura, int largura, int posicao, int fonte, int margem) {
	return comando("ConfiguraCodigoBarras %d %d %d %d %d", altura, largura, posicao, fonte, margem);
}
