/*
 * Block that opens the loading screen on the first hand use and animates by stepping a frame index
 * every tenth of a second. It steps toward 5 after the main player leaves it and toward 0 after
 * they enter.
 */
package com.rennevio.multiworlds.block.entrance

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * An [Entrance] opens the loading screen; for the main player it also tells the server it leaves the world.
 */
class Entrance(type: BlockType):InteractableBlock(type) {
    override fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        if(!firstTime) return null
        // Only the local main player sends MSG_LEAVE_WORLD through the world's Client; other
        // players just get the loading screen.
        if(player == PlayerProvider.get()) {
            val msg = Message(MessageID.MSG_LEAVE_WORLD)
            val client = (world.resources[Client::class.java] as Client)
            client.send(msg)
        }

        return openLoadingScreen(player)
    }

    override val canUse = true

    private var totalTime = 0F
    /**
     * lastTime starts at construction, so the first getFrame counts all time since then.
     */
    private var lastTime = System.currentTimeMillis()
    private var closing = false
    private var currentFrame = 3

    override fun onMainPlayerEnter(pos:GridPoint2) {
        super.onMainPlayerEnter(pos)
        closing = false
        totalTime = 0F
    }

    override fun onMainPlayerLeave(pos: GridPoint2) {
        super.onMainPlayerLeave(pos)
        // Resetting totalTime starts the new direction from a fresh 0.1 s interval.
        closing = true
        totalTime = 0F
    }

    override fun getFrame(): Int {
        // Milliseconds since the last call are added as seconds, and each whole 0.1 s moves one
        // frame within 0..5. For example, closing at frame 3 with 0.25 s gives frame 5 with 0.05 s
        // left.
        totalTime += (System.currentTimeMillis() - lastTime) / 1000F
        lastTime = System.currentTimeMillis()
        if(closing) {
            while ((totalTime >= 0.1F) && currentFrame < 5) {
                currentFrame++
                totalTime -= 0.1F
            }
        } else{
            while((totalTime >= 0.1F) && currentFrame > 0) {
                currentFrame--
                totalTime -= 0.1F
            }
        }
        return currentFrame
    }
}
