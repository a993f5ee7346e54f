/*
 * Applies a tool's damage to a block: chisels hit the background layer and every other kind hits
 * the foreground. damage and range start at zero and only read fills them, so read must run before
 * onUse can reach or harm anything. onUse returns null on rejection, an empty Runnable when
 * nothing changes, and otherwise a Runnable that restores the earlier block and health.
 */
package com.rennevio.multiworlds.item.tool

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.crystal.Crystal
import com.rennevio.multiworlds.constants.ToolKind
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.block.PunchBlockEvent
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.hasBlockAccess

class ToolType(id: Short, name: String?) : ItemType(id, name!!) {

    /**
     * Reach in cells; multiplied by 16 in onUse to get world units.
     */
    var range = 0.0f
        private set

    private var damage: Int = 0

    override fun read(message: Message) {
        super.read(message)

        // Order matches the message layout: the int damage comes before the float range.
        damage = message.readInt()
        range = message.readFloat()
    }

    override fun onUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        val background = world.resource<Background>()
        val foreground = world.resource<Foreground>()
        val kind = toolKind
        val layer = if (kind == ToolKind.CHISEL) background else foreground

        // Only the player from PlayerProvider is range-checked; other players skip straight to the
        // layer checks.
        if (player === PlayerProvider.get()) {
            val playerCenter = player.center
            val blockCenter = Vector2(pos.x * 16.0f + 8.0f, pos.y * 16.0f + 8.0f)

            val distance = playerCenter.sub(blockCenter).len()
            if (distance > this.range * 16.0f) return null
        }
        // Swords always stop here with an empty Runnable and never damage blocks.
        if (kind == ToolKind.SWORD) return Runnable { }
        if (layer.isEmpty(pos)) return null
        // Access is checked with the shape laid at the block's origin, not at the hit cell.
        val origin = layer.getOrigin(pos)
        if (!hasBlockAccess(world, player, origin.x, origin.y, layer.getBlock(pos).shape)) return Runnable { }

        val lastBlockID = layer.getBlock(pos).id
        val lastHealth = layer.getHealth(pos.x, pos.y)
        val lastBlock = layer.getBlock(pos)
        // A crystal owned by someone else can only be hit by a player whose rank equals 2.
        if (lastBlock is Crystal && lastBlock.owner != player.id && player.rank != 2) return Runnable { }

        val blockKind = ItemData.get(lastBlockID).toolKind
        // A mismatched tool does a third, rounded down by integer division: damage 10 gives 3, and
        // damage 2 gives 0.
        val finalDamage = if (blockKind == kind) this.damage else this.damage / 3

        // The event is sent only on the first use and only when damage returns true.
        if (layer.damage(pos, finalDamage) && firstTime) {
            val events = world.resource<Events>()
            events.send(PunchBlockEvent(pos.x, pos.y, lastBlockID))
        }

        // Captures the block and health read before damaging, so running it puts them back at the
        // origin.
        return Runnable {
            layer.place(origin, lastBlock)
            layer.setHealth(origin, lastHealth)
        }
    }

}
