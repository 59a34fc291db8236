/*
 * Immutable pair of id and display name for one sticker pack. Gson fills the final fields when
 * saved lists are read back.
 */
package com.ixsafen.telegramstickermaker.models;

public class StickerGroup {

    private final String id;
    private final String name;

    public StickerGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
