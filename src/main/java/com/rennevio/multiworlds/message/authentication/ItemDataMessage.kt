package com.rennevio.multiworlds.message.authentication

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.entity.EntityData
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.data.item.icon.ItemIcon
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.data.update.UpdateData
import com.rennevio.multiworlds.gui.screens.ConnectionScreen
import com.rennevio.multiworlds.tools.ItemIconGenerator
import com.rennevio.multiworlds.util.JsonFile
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * Loads the client's static game data when the server sends item data, then marks the connection
 * screen as having it.
 */
class ItemDataMessage : MessageHandler(MessageID.MSG_ITEM_DATA) {
    override fun execute(message: Message) {
        // get the connection screen
        val connectionScreen = GameProvider.get().screen

        // On any other screen the message is not read and gotItemData stays unset.
        if (connectionScreen is ConnectionScreen) {
            // get the game assets
            val gameAssets = connectionScreen.assets

            // load the block shapes
            val blockShapes =  JsonFile.load("data/blockShapes.json")
            // A missing data file only skips its own loader; the remaining data still loads.
            if (blockShapes != null) {
                BlockShape.loadFromJson(blockShapes)
            }

            // load the update types
            val updateTypes =  JsonFile.load("data/updateTypes.json")
            if (updateTypes != null) {
                UpdateData.loadFromJson(updateTypes)
            }

            // load item icons
            val icons =  JsonFile.load("data/icons.json")
            if (icons != null) {
                ItemIcon.loadFromJson(icons)
            }

            // load the item data from the server message
            ItemData.loadFromMessage(message)

            // load the entity data
            val entityDataJson = JsonFile.load("data/entity.json")

            if(entityDataJson != null){
                EntityData.loadFromJson(entityDataJson)
            }

            // load the profanity filter
            gameAssets.profanityFilter.loadJson()

            // reload the sprite manager
            SpriteManager.instance.reload()

            // load the item data into the sprite manager
            SpriteManager.instance.loadItemData()

            // load the audio manager
            gameAssets.audioManager.load("defaultPack/sounds.yaml")

            // load the particle manager
            gameAssets.particleManager.load("defaultPack/particles.yaml")

            // write the item icons the launcher asked for, now that items and sprites are loaded
            ItemIconGenerator.output?.let {
                ItemIconGenerator.generate(gameAssets, GameProvider.get().batch!!, "$it.png")
                ItemIconGenerator.small(gameAssets, GameProvider.get().batch!!, it)
            }

            // set the gotItemData flag to true
            connectionScreen.gotItemData = true
        }
    }
}
