/*
 * Packs the sprite images listed in defaultPack/sprites.json into one texture atlas and hands out
 * its regions by name, caching each lookup. Construction fills the atlas; loadItemData then lets
 * item and entity data add their own images, refreshes the atlas and only after that calls
 * afterPacking. reload builds a new packer and atlas and empties the cache.
 */
package com.rennevio.multiworlds.util.manager

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.PixmapPacker
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.data.entity.EntityData
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.util.JsonFile

class SpriteManager private constructor() {
    private val sprites = HashMap<String, TextureRegion>()
    private var spritesJsonObject: JsonValue? = loadJsonObject()

    var atlas: TextureAtlas? = null

    private var packer: PixmapPacker? = null

    fun reload() {
        spritesJsonObject = loadJsonObject()
        // Cached regions belong to the old atlas, so they are looked up again.
        sprites.clear()
        fillSpriteMap()
    }

    init {
        fillSpriteMap()
    }

    private fun fillSpriteMap() {
        if (packer != null) packer!!.dispose()
        // Pages are 2048 by 2048 pixels in RGBA8888 with 2 pixels of padding between images.
        packer = PixmapPacker(2048, 2048, Pixmap.Format.RGBA8888, 2, true)

        // Each entry's name becomes the region name and its string value is the image path under
        // defaultPack/sprites; if the JSON file fails to load, the !! throws here.
        for (entry in spritesJsonObject!!) {
            val pixmap = Pixmap(Gdx.files.internal(String.format("defaultPack/sprites/%s", entry.asString())))
            packer!!.pack(entry.name(), pixmap)
            // The packer keeps its own copy.
            pixmap.dispose()
        }
        atlas = packer!!.generateTextureAtlas(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest, false)
    }

    fun loadItemData() {
        for (i in 0 until ItemData.size()) {
            ItemData[i.toShort()].pack(this)
        }
        for (i in 0 until EntityData.size()) {
            EntityData[i].pack(this)
        }
        // Images packed by the pack calls above reach the atlas only here, so afterPacking must
        // come after this for getSprite to find them.
        packer!!.updateTextureAtlas(atlas, Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest, false)
        for (i in 0 until ItemData.size()) {
            ItemData[i.toShort()].afterPacking(this)
        }
        for (i in 0 until EntityData.size()) {
            EntityData[i].afterPacking(this)
        }
    }

    fun pack(path: String?) {
        if (path == null) return
        // The path is also the region name, so an image already in the packer is skipped and
        // shared images are packed once.
        if (packer!!.getRect(path) != null) {
            return
        }
        val pixmap = Pixmap(Gdx.files.internal("defaultPack/sprites/$path"))
        packer!!.pack(path, pixmap)
        pixmap.dispose()
    }

    fun getSprite(name: String): TextureRegion {
        if (sprites.containsKey(name)) {
            return sprites[name]!!
        } else {
            // Throws when the name is not in the atlas, for example one packed but not yet added
            // by updateTextureAtlas.
            val sprite = atlas!!.findRegion(name)!!
            sprites[name] = sprite
            return sprite
        }
    }

    fun dispose() {
        atlas!!.dispose()
        packer!!.dispose()
    }

    private fun loadJsonObject(): JsonValue? {
        return JsonFile.load("defaultPack/sprites.json")
    }

    companion object {
        var lazy: SpriteManager? = null

        @JvmStatic
        val instance: SpriteManager
            get() {
                // Created on first access and reused afterwards.
                if (lazy == null) lazy = SpriteManager()
                return lazy!!
            }
    }
}
