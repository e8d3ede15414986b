/* Stand-in for the ShadowsocksR local daemon that the Telegram proxy runs, installed as libssr.so:
   reads local_port from the JSON config given with -c and listens on 127.0.0.1 at that port,
   accepting and closing each connection (it proxies nothing), until it is stopped or its parent
   goes away (its standard input closes). */
#include <netinet/in.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

int main(int argc, char **argv) {
    const char *config = NULL;
    for (int i = 1; i + 1 < argc; i++) {
        if (strcmp(argv[i], "-c") == 0) {
            config = argv[i + 1];
        }
    }
    FILE *file = config != NULL ? fopen(config, "r") : NULL;
    if (file == NULL) {
        fprintf(stderr, "cannot read the config %s\n", config != NULL ? config : "(no -c given)");
        return 1;
    }
    char text[4096];
    size_t length = fread(text, 1, sizeof text - 1, file);
    fclose(file);
    text[length] = '\0';
    char *key = strstr(text, "\"local_port\"");
    char *colon = key != NULL ? strchr(key, ':') : NULL;
    int port = colon != NULL ? atoi(colon + 1) : 0;
    if (port <= 0 || port > 65535) {
        fprintf(stderr, "no local_port in %s\n", config);
        return 1;
    }

    int server = socket(AF_INET, SOCK_STREAM, 0);
    int on = 1;
    setsockopt(server, SOL_SOCKET, SO_REUSEADDR, &on, sizeof on);
    struct sockaddr_in address = {0};
    address.sin_family = AF_INET;
    address.sin_port = htons(port);
    address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(server, (struct sockaddr *) &address, sizeof address) < 0 || listen(server, 16) < 0) {
        perror("listen");
        return 1;
    }
    printf("listening on 127.0.0.1:%d\n", port);
    fflush(stdout);

    struct pollfd watched[2] = {{server, POLLIN, 0}, {STDIN_FILENO, POLLIN, 0}};
    for (;;) {
        if (poll(watched, 2, -1) < 0) {
            return 1;
        }
        char byte;
        if (watched[1].revents != 0 && read(STDIN_FILENO, &byte, 1) <= 0) {
            return 0;
        }
        if (watched[0].revents & POLLIN) {
            int client = accept(server, NULL, NULL);
            if (client >= 0) {
                close(client);
            }
        }
    }
}
