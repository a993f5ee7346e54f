/*
 * A block that shows a popup when the local player steps onto it. The popup is held in a wrapper
 * entity attached to the world root, and it is faded out and destroyed when the player leaves or
 * the block is destroyed. The helpers can also swap in a loading screen for the local player. They
 * return a Runnable that clears that screen, which the caller runs once loading is done.
 */
package com.rennevio.multiworlds.block

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.hasBlockAccess

open class InteractableBlock(type: BlockType) : Block(type) {

    /**
     * The current popup wrapper, or null when none is shown.
     */
    private var popUpEntity: Entity? = null
    /**
     * An open property that subclasses override to supply their own text.
     */
    open val label: String? = ""

    /**
     * Places the wrapper at the tile's pixel position (tile * 16), with the popup as its first
     * child.
     */
    override fun onMainPlayerEnter(pos: GridPoint2) {
        val wrapper = Entity()
        wrapper.add(TransformComp(pos.x * 16f, pos.y * 16f))
        val assets = GameProvider.get().assets!!
        wrapper.addChild(BlockPopup(assets, this))
        popUpEntity = wrapper
        WorldProvider.get().root.addChild(popUpEntity!!)
    }

    open fun createEditGui(world: World, message: Message, pos: GridPoint2): Actor? = null

    /**
     * The popup is destroyed here, but the field is not cleared.
     */
    override fun onDestroy(pos: GridPoint2) {
        super.onDestroy(pos)
        popUpEntity?.destroy()
    }

    override fun onMainPlayerLeave(pos: GridPoint2) {
        popUpEntity ?: return
        val wrapper = popUpEntity!!
        // Only the first child is searched for a GuiComp. Without one there is nothing to fade, so
        // the wrapper is removed at once.
        val guiComp = wrapper.children[0].components.filterIsInstance<GuiComp>().firstOrNull()
        if (guiComp == null) {
            wrapper.destroy()
            popUpEntity = null
            return
        }
        val table = guiComp.table!!
        // fade the popup out, then remove it
        table.addAction(Actions.sequence(Actions.alpha(0f, 0.7f, Interpolation.sineOut), object : RunnableAction() {
            override fun run() {
                wrapper.destroy()
                // Re-entering during the 0.7-second fade can create a new popup. This check keeps
                // the new one's reference from being cleared.
                if (popUpEntity == wrapper) {
                    popUpEntity = null
                }
            }
        }))
    }

    /**
     * Returns null when the player lacks access to the block's shape at this position. Otherwise
     * it returns the result of openLoadingScreen.
     */
    protected fun openLoadingScreenAccess(player: Player, blockX: Int, blockY: Int): Runnable? {
        val world = WorldProvider.get()
        if (hasBlockAccess(world, player, blockX, blockY, shape)) {
            return openLoadingScreen(player)
        } else {
            return null
        }
    }

    /**
     * Only the local player gets a loading screen, and any other player yields null. The returned
     * Runnable resets currentGui to null.
     */
    protected fun openLoadingScreen(player: Player): Runnable? {
        val onMainPlayer = player == PlayerProvider.get()
        if (!onMainPlayer) {
            return null
        }

        val gameScreen = GameProvider.get().screen as GameScreen
        val assets = GameProvider.get().assets!!
        gameScreen.currentGui = LoadingScreen(assets)

        return Runnable {
            gameScreen.currentGui = null
        }
    }
}
