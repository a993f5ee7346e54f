/*
 * Holds a crystal's owner, admin IDs and public flag, all read from a network message. getFrame
 * chooses the sprite from how the logged-in player relates to the crystal, and hasAccess checks
 * any given player.
 */
package com.rennevio.multiworlds.block.crystal

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.message.authentication.LoginMessage
import com.rennevio.multiworlds.util.networking.message.Message

open class BaseCrystal(type: BlockType) : InteractableBlock(type)
{
    override val canEdit: Boolean = true

    var owner = 0
    private var isPublic = false
    private val admins = mutableListOf<Int>()

    override fun getFrame(): Int
    {
        // The checks run in order of rank: owner first, then admin, then public, then locked. An
        // owner who is also listed as an admin still gets 0.
        if (LoginMessage.playerID == owner)
        {
            return 0
        }
        else if (admins.contains(LoginMessage.playerID))
        {
            return 1
        }
        else if (isPublic)
        {
            return 2
        }
        else
        {
            return 3
        }
    }

    /**
     * Wire layout: an int owner, a short admin count, that many int IDs, then a flags byte whose
     * low bit marks the crystal public.
     */
    override fun read(message: Message, pos: GridPoint2)
    {
        owner = message.readInt()
        // Clearing first makes each read replace the admin list rather than add to it.
        admins.clear()
        val numberOfAdmins = message.readShort()
        for (i in 0 until numberOfAdmins)
        {
            admins.add(message.readInt())
        }
        val props = message.readByte().toInt()
        isPublic = (props and 1) == 1
    }

    fun hasAccess(player: Player): Boolean
    {
        // A public crystal grants access without checking any IDs.
        if (isPublic)
        {
            return true
        }
        val playerID = player.id
        return owner == playerID || admins.contains(playerID)
    }
}
