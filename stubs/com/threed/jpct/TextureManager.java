/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

import java.util.HashMap;

/** The textures of all worlds, by name. */
public class TextureManager {
    private static final TextureManager instance = new TextureManager();
    private final HashMap<String, Texture> textures = new HashMap<String, Texture>();

    public static TextureManager getInstance() {
        return instance;
    }

    public synchronized boolean containsTexture(String name) {
        return textures.containsKey(name);
    }

    /** A name may be added once; remove it first to replace it. */
    public synchronized void addTexture(String name, Texture texture) {
        if (textures.containsKey(name)) throw new RuntimeException("Texture already added: " + name);
        textures.put(name, texture);
    }

    public synchronized void removeTexture(String name) {
        textures.remove(name);
    }
}
