package me.garbeza.config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.Consumer;

import com.google.gson.JsonParser;

import me.garbeza.GarbeZa;

/**
 * Asks the Modrinth API for the newest published version of a project, off the server's main thread.
 */
public class UpdateChecker {

    // The API's base address; settings.update-api-url in config.yml replaces it.
    private static final String DEFAULT_API_URL = "https://api.modrinth.com/v2";

    private final GarbeZa plugin;
    private final String slug;

    public UpdateChecker(GarbeZa plugin, String slug) {
        this.plugin = plugin;
        this.slug = slug;
    }

    /**
     * The project's versions come newest first, so the first entry's version_number goes to the
     * consumer. With no answer, one line is logged and the consumer is not called.
     */
    public void getVersion(Consumer<String> consumer) {
        String api = plugin.getConfig().getString("settings.update-api-url", DEFAULT_API_URL);
        HttpRequest request = HttpRequest.newBuilder(URI.create(api + "/project/" + slug + "/version"))
                .timeout(Duration.ofSeconds(10))
                .build();
        HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> JsonParser.parseString(response.body()).getAsJsonArray()
                        .get(0).getAsJsonObject().get("version_number").getAsString())
                .thenAccept(consumer)
                .exceptionally(e -> {
                    plugin.getLogger().warning(plugin.getSystemMessage("update-check-failed")
                            .replace("{error}", String.valueOf(e.getCause())));
                    return null;
                });
    }
}
