// Stand-in for Minecraft 1.20.1's Resource: one file found in the loaded resources.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Resource {
    private final URL location;

    public Resource(URL location) {
        this.location = location;
    }

    // open: a new stream over the file's bytes; the caller closes it.
    public InputStream m_215507_() throws IOException {
        return this.location.openStream();
    }
}
