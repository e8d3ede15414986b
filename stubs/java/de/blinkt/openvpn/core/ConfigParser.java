// Stand-in for the OpenVPN engine's config reader: reads a client profile's directives
// (remote, port, proto, dev, cipher, auth, auth-user-pass, inline blocks, and the common
// options it keeps as text) and throws on anything it cannot read.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lines are read one at a time: blank lines and those opening with # or ; are skipped, a lone
 * <tag> line gathers every following line up to its closing tag into the profile's inline map, and
 * any other line is split into words and applied at once by directive. Remote, port and proto are
 * only held in fields until convertProfile, where a port or proto given on the remote line wins
 * over the separate directive, so parseConfig must run first.
 */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private static final Set<String> KEPT = new HashSet<>(Arrays.asList("client", "tls-client", "pull", "nobind",
            "persist-key", "persist-tun", "resolv-retry", "remote-cert-tls", "verb", "mute", "float", "comp-lzo",
            "compress", "key-direction", "reneg-sec", "auth-nocache", "mute-replay-warnings", "explicit-exit-notify",
            "setenv", "tun-mtu", "mssfix", "redirect-gateway", "dhcp-option", "data-ciphers", "connect-retry",
            "server-poll-timeout", "keepalive", "ping", "ping-restart", "sndbuf", "rcvbuf", "auth-retry",
            "block-outside-dns", "tls-version-min", "verify-x509-name", "remote-random", "tls-cipher"));
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList("ca", "cert", "key", "tls-auth",
            "tls-crypt", "extra-certs"));
    private static final Set<String> PROTOS = new HashSet<>(Arrays.asList("udp", "udp4", "udp6", "tcp", "tcp4",
            "tcp6", "tcp-client", "tcp4-client", "tcp6-client"));

    private final VpnProfile profile = new VpnProfile();
    private String[] remote;
    private Integer port;
    private String proto;

    public void parseConfig(BufferedReader reader) throws IOException, ConfigParseError {
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                if (!BLOCKS.contains(tag)) {
                    throw new ConfigParseError("Line " + number + ": unknown inline block <" + tag + ">");
                }
                StringBuilder text = new StringBuilder();
                String inner;
                while (!(inner = blockLine(reader, tag)).trim().equals("</" + tag + ">")) {
                    text.append(inner).append('\n');
                }
                profile.inline.put(tag, text.toString());
                continue;
            }
            directive(number, split(number, line));
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remote == null) {
            throw new ConfigParseError("The profile names no remote");
        }
        profile.remoteHost = remote[1];
        if (remote.length > 2) {
            profile.remotePort = port(remote[2]);
        } else if (port != null) {
            profile.remotePort = port;
        }
        String chosen = remote.length > 3 ? remote[3] : proto;
        if (chosen != null) {
            if (!PROTOS.contains(chosen)) {
                throw new ConfigParseError("Unknown proto " + chosen);
            }
            profile.proto = chosen.startsWith("tcp") ? "tcp" : "udp";
        }
        return profile;
    }

    private static String blockLine(BufferedReader reader, String tag) throws IOException, ConfigParseError {
        String line = reader.readLine();
        if (line == null) {
            throw new ConfigParseError("Block <" + tag + "> is not closed");
        }
        return line;
    }

    private void directive(int number, List<String> words) throws ConfigParseError {
        String name = words.get(0);
        int args = words.size() - 1;
        switch (name) {
            case "remote":
                if (args < 1 || args > 3) {
                    throw new ConfigParseError("Line " + number + ": remote takes a host, a port and a proto");
                }
                // Only the first remote is kept; later remote lines are checked for their argument
                // count and then dropped, whereas the OpenVPN engine's parser turns each remote
                // into a connection entry of its own.
                if (remote == null) {
                    remote = words.toArray(new String[0]);
                }
                return;
            case "port":
                need(number, words, 1);
                port = port(words.get(1));
                return;
            case "proto":
                need(number, words, 1);
                proto = words.get(1);
                return;
            case "dev":
                need(number, words, 1);
                if (!words.get(1).startsWith("tun") && !words.get(1).startsWith("tap")) {
                    throw new ConfigParseError("Line " + number + ": unknown dev " + words.get(1));
                }
                profile.dev = words.get(1);
                return;
            case "cipher":
                need(number, words, 1);
                profile.cipher = words.get(1);
                return;
            case "auth":
                need(number, words, 1);
                profile.auth = words.get(1);
                return;
            case "auth-user-pass":
                profile.authUserPass = true;
                return;
            default:
                if (!KEPT.contains(name)) {
                    throw new ConfigParseError("Line " + number + ": unknown directive " + name);
                }
                profile.options.put(name, String.join(" ", words.subList(1, words.size())));
        }
    }

    private static void need(int number, List<String> words, int count) throws ConfigParseError {
        if (words.size() - 1 != count) {
            throw new ConfigParseError("Line " + number + ": " + words.get(0) + " takes " + count + " argument(s)");
        }
    }

    private static int port(String text) throws ConfigParseError {
        try {
            int value = Integer.parseInt(text);
            if (value > 0 && value < 65536) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ConfigParseError("Bad port " + text);
    }

    /** Splits a line into words; double or single quotes keep spaces in a word. */
    private static List<String> split(int number, String line) throws ConfigParseError {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        for (char c : line.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                word = word == null ? new StringBuilder() : word;
            } else if (Character.isWhitespace(c)) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        if (quote != 0) {
            throw new ConfigParseError("Line " + number + ": unclosed quote");
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
