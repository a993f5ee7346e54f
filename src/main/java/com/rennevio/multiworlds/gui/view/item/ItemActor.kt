/*
 * Shows one inventory slot as a scene2d actor that grows slightly while the pointer is over it,
 * shows a name pop-up for non-empty slots and can draw a selection frame. The hover listener
 * stores the current scale as startScale, sets targetScale and resets time to 0. Each draw then
 * advances time at five units per second and eases scale with smooth2, so a transition lasts about
 * 0.2 seconds. The eased scale drives both the centring offset and the matrix passed to
 * slot.render. The selector sprite is drawn last when selected is true.
 */
package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.gui.view.SmallPopUpText
import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.toColoredText
import kotlin.math.min

/** Simple Actor to display an inventory item. */
open class ItemActor(private val assets: Assets, val slot: ItemSlot) : Actor() {

    /**
     * Drawn as a fixed 50 by 50 frame that ignores the hover scale.
     */
    private val selectedSprite = assets.getSprite("hotbarSelector")
    var selected = false
    private var scale = 1f
    /**
     * Captured at each hover change so that reversing mid-animation continues from the current
     * size instead of jumping.
     */
    private var startScale = 1f
    private var targetScale = 1f
    /**
     * Runs from 0 to 1; starting at 1 means no animation plays until the first enter or exit.
     */
    private var time = 1f

    init {
        // ItemSlotActor calls setBounds again in its own init, which runs after this one.
        setBounds(0f, 0f, 40f, 40f)                                                               // Set default bounds of this actor.
    }

    /**
     * Exists only while the pointer is inside: enter creates it lazily and exit removes it.
     */
    private var popUp: SmallPopUpText? = null                                                     // Description of the item below the mouse.

    init {
        addListener(object : ClickListener() {

            override fun mouseMoved(e: InputEvent, x: Float, y: Float): Boolean {                // Move popUp to the mouse position.
                popUp?.moveTo(e.stageX, e.stageY)
                return true
            }

            override fun enter(e: InputEvent, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                if (slot.id == 0.toShort()) return                                                // Only create pop-ups for existing items.
                if (popUp == null) {
                    val item = ItemData[slot.id]
                    // Rarity 0 shows the bare name; any other value appends markup that
                    // toColoredText converts.
                    val text = if (item.rarity == 0) item.name
                    	       else "${item.name} ~5(rarity ${item.rarity})".toColoredText()
                    popUp = SmallPopUpText(assets, text, e.stageX, e.stageY)
                    // Added to the stage rather than to this actor, so stageX and stageY can place
                    // it directly.
                    stage.addActor(popUp)
                } else popUp?.moveTo(e.stageX, e.stageY)                                          // Move existing popUp to pointer.
                time = 0f
                startScale = scale
                targetScale = 1.1f
            }

            override fun exit(e: InputEvent, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                if (popUp != null) {
                    popUp?.remove()
                    popUp = null
                }
                // For empty slots enter returned before changing targetScale, so this animates
                // from 1 to 1 with no visible change.
                time = 0f
                startScale = scale
                targetScale = 1f
            }
        })
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        if (time < 1f) {
            // At 60 fps the delta is about 0.0167, so time grows by about 0.083 per frame and
            // reaches 1 after about 12 frames; min keeps the last step exactly on the target.
            time += Gdx.graphics.deltaTime * 5f
            time = min(time, 1f)
            scale = startScale + (targetScale - startScale) * Interpolation.smooth2.apply(time)
        }

        // Center image within drawing bounds and scale image based on the actor's scale.
        val matrix = Matrix3()
        // The item is treated as 32 by 38 units. Example: width 40 at scale 1.1 gives (40 − 35.2)
        // / 2 = 2.4, and height 40 gives (40 − 41.8) / 2 = −0.9.
        matrix.setToTranslation(
            x + (width - 32f * scale) / 2,
            y + (height - 38f * scale) / 2
        )
        // The actor's own scaleX and scaleY multiply the hover scale here, but the centring offset
        // above uses only the hover scale.
        matrix.scale(scaleX * scale, scaleY * scale)

        slot.render(assets, batch, matrix)

        if (selected) {                                                                          // Draw selected sprite relative to actor position.
            batch.draw(
                selectedSprite,                                                                   // Sprite image.
                x + (width - 50) / 2, y + (height - 50) / 2,                                      // Position.
                originX, originY,                                                                // Origin in image.
                50f, 50f,                                                                         // Image width & height.
                scaleX, scaleY,                                                                  // Scales.
                rotation                                                                          // Rotation.
            )
        }
    }
}
