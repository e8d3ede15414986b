package tasks;

import okhttp3.OkHttpClient;

/**
 * Holds the one HTTP client that every request of the app shares.
 */
public final class Single {
    public final OkHttpClient client = new OkHttpClient();
}
