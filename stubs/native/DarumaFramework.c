/* Stand-in for the Daruma DR700 library (DarumaFramework): no printer, it appends what the
 * printer would receive to the file registered as its port, text as it is and any other command
 * as one bracketed line naming it with its argument. Each call answers 1, or 0 with no port. */
#include <stdio.h>
#include <string.h>

static char porta[1024];

int eDefinirProduto(const char *produto) { return 1; }

int regPortaComunicacao(const char *nome) {
	snprintf(porta, sizeof porta, "%s", nome);
	return 1;
}

int regVelocidade(const char *velocidade) { return 1; }

static FILE *abrir(void) { return porta[0] ? fopen(porta, "a") : NULL; }

int iImprimirTexto(const char *texto, int tamanho) {
	FILE *arquivo = abrir();
	if (!arquivo) return 0;
	fwrite(texto, 1, tamanho > 0 ? (size_t) tamanho : strlen(texto), arquivo);
	fclose(arquivo);
	return 1;
}

int iEnviarBMP(const char *bitmap) {
	FILE *arquivo = abrir();
	if (!arquivo) return 0;
	fprintf(arquivo, "[iEnviarBMP %s]\n", bitmap);
	fclose(arquivo);
	return 1;
}
