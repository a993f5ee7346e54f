/*
 * Builds the client-side world from a world-data message, the same ID the join handler sends. The
 * world, game screen, player list entry and camera are set up first. Then the payload is read
 * strictly in order: size, background tiles and cracks, foreground tiles and cracks, dropped
 * items, gems, players, entities and the local player's position. Each read relies on every
 * earlier one consuming exactly its bytes.
 */
package com.rennevio.multiworlds.message.world

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.entity.EntityData
import com.rennevio.multiworlds.data.item.BlockPlacement
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.physics.InterpolationComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.component.player.DamageComp
import com.rennevio.multiworlds.ecs.component.rendering.AnimationComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.ecs.system.setActiveCamera
import com.rennevio.multiworlds.entity.EntityIdComp
import com.rennevio.multiworlds.entity.EntityIdRes
import com.rennevio.multiworlds.entity.player.CameraEntity
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.item.dropped.DroppedItem
import com.rennevio.multiworlds.message.authentication.LoginMessage
import com.rennevio.multiworlds.message.player.PlayerJoinMessage
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.createWorld
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.BlockCrack
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.ItemLayer

class WorldMessage : MessageHandler(MessageID.MSG_WORLD_DATA) {

    override fun execute(message: Message) {
        // Drops any commands queued for the previous world before the new one is built.
        CommandQueue.removeAll()
        val width = message.readShort().toInt()
        val height = message.readShort().toInt()

        val game = GameProvider.get()
        // The world is stored in game.world, and its GameScreen is assigned directly instead of
        // being pushed.
        val world = createWorld(game.assets!!, events!!, game.client!!, width, height)
        game.world = world
        val player = PlayerProvider.get()
        val screen =
                GameScreen(game.assets!!, game.batch!!, events!!, world)
        player.view.model.busyIndicator = false
        game.screen = screen
        val background = world.resource<Background>()
        val foreground = world.resource<Foreground>()
        val playerList = world.resource<PlayerList>()
        // Registers the local player under the ID stored by LoginMessage.
        playerList.add(LoginMessage.playerID, player)
        // Camera bounds span 16 units per tile, so a 100 by 60 world gives a 1600 by 960 area.
        val camera = CameraEntity(
                game.assets!!, player, Vector2(0f, 0f),
                Vector2(width * 16f, height * 16f)
        )
        world.root.addChild(camera)
        setActiveCamera(world, camera)

        // Tiles come row by row with x inner, each as a short block ID looked up as a BlockType.
        for (y in 0 until height) {
            for (x in 0 until width) {
                val id = message.readShort()
                val type = ItemData.get(id) as BlockType
                // An orientation byte follows the ID only for non-Normal placements. Normal blocks
                // get orientation 0.
                val orientation: Byte = if (type.placement == BlockPlacement.Normal) {
                    0
                } else {
                    message.readByte()
                }
                background.place(x, y, id, orientation)
                // ID 0 carries no further data. Any other block reads its own extra state right
                // after being placed, so getBlock is asserted non-null.
                if (id != 0.toShort()) {
                    background.getBlock(x, y)!!.read(message, GridPoint2(x, y))
                }
            }
        }
        // Cracks arrive as an int count, then x and y shorts and an int health for each, replacing
        // the layer's current list.
        val backgroundCracksCount = message.readInt()
        background.cracks.clear()
        for (i in 0 until backgroundCracksCount) {
            val x = message.readShort().toInt()
            val y = message.readShort().toInt()
            val health = message.readInt()
            background.cracks.add(BlockCrack(GridPoint2(x, y), health))
        }
        // Foreground tiles use the same encoding as the background pass.
        for (y in 0 until height) {
            for (x in 0 until width) {
                val id = message.readShort()
                val type = ItemData.get(id) as BlockType
                val orientation: Byte = if (type.placement == BlockPlacement.Normal) {
                    0
                } else {
                    message.readByte()
                }
                foreground.place(x, y, id, orientation)
                if (id != 0.toShort()) {
                    foreground.getBlock(x, y)!!.read(message, GridPoint2(x, y))
                }
            }
        }
        val foregroundCracksCount = message.readInt()
        foreground.cracks.clear()
        for (i in 0 until foregroundCracksCount) {
            val x = message.readShort().toInt()
            val y = message.readShort().toInt()
            val health = message.readInt()
            foreground.cracks.add(BlockCrack(GridPoint2(x, y), health))
        }
        val itemCount = message.readInt()
        for (i in 0 until itemCount) {
            val x = message.readFloat()
            val y = message.readFloat()
            val id = message.readInt()
            val item = message.readShort()
            // The amount byte is read unsigned, so 0xFF gives 255 rather than -1, allowing values
            // from 0 to 255.
            val amount = message.readByte().toUByte().toInt().toShort()
            val items = world.resource<ItemLayer>()
            items.addItem(DroppedItem(id, Vector2(x, y), item, amount))
        }
        // Gems become dropped items built without an item ID.
        val gemCount = message.readInt()
        for (i in 0 until gemCount) {
            val x = message.readFloat()
            val y = message.readFloat()
            val id = message.readInt()
            val amount = message.read()
            val items = world.resource<ItemLayer>()
            items.addItem(DroppedItem(id, Vector2(x, y), amount.toShort()))
        }
        val playersCount = message.readInt()
        for (i in 0 until playersCount) {
            // Each player record is consumed by PlayerJoinMessage's reader, which leaves the
            // message positioned for the next read.
            PlayerJoinMessage.readMessage(events!!, message)
        }
        // Each entity takes its animation, collision size and damage from the EntityData for its
        // type, and is indexed in EntityIdRes before joining the scene.
        val entityCount = message.readInt()
        for (i in 0 until entityCount) {
            val id = message.readInt()
            val type = message.readShort().toInt()
            val x = message.readFloat()
            val y = message.readFloat()
            val data = EntityData.get(type)
            val animation = data.animation
            val entity = Entity()
            entity.add(EntityIdComp(id, type))
            entity.add(TransformComp(x, y))
            entity.add(InterpolationComp(x, y))
            entity.add(AnimationComp(animation))
            entity.add(RectangleCollisionComp(data.size.x, data.size.y))
            entity.add(DamageComp(data.damage))
            world.resource<EntityIdRes>().addEntity(id, entity)
            world.root.addChild(entity)
        }
        // The last two floats are the local player's position, and the camera is placed at the
        // same point.
        val x = message.readFloat()
        val y = message.readFloat()
        PlayerProvider.get().comp<TransformComp>().position = Vector2(x, y)
        camera.comp<TransformComp>().position = Vector2(x, y)
    }
}
