/*
 * Builds an entity that shows an interactable block's label in a nine-patch box and fades it in.
 * Components are added only when the label is not empty. The rendering component rebuilds the
 * label on each render, so text changes on the block show up.
 */
package com.rennevio.multiworlds.block

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.component.rendering.RenderingComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class BlockPopup(assets: Assets, block: InteractableBlock) : Entity() {

    init {
        val skin: Skin? = assets.skin
        // Throws if the label is null; an empty label leaves the entity with no components.
        if (block.label!!.length > 0) {
            add(TransformComp(16f, 64f))
            val wrapper = Table()
            val table = Table()
            val ninePatchTable = Table()
            val patch = NinePatch(assets.getSprite("smallGuiBox"), 6, 5, 6, 5)
            ninePatchTable.background = NinePatchDrawable(patch)
            ninePatchTable.defaults().pad(2f).padTop(0f)
            val label: Label = Label(block.label, skin, "body")
            // The width is read before wrapping is turned on, so the preferred width is the
            // single-line width; the wrapper caps it at 250.
            val width = label.width
            label.wrap = true
            ninePatchTable.add(label).prefWidth(width)
            table.add(ninePatchTable).center()
            wrapper.add(table).width(250f)
            // This draws nothing itself: each call clears the box and re-adds a fresh label built
            // from the block's current text.
            add(object : RenderingComp {
                override fun render(assets: Assets, batch: MySpriteBatch, entity: Entity, transform: Matrix3) {
                    ninePatchTable.clearChildren()
                    val newLabel = Label(block.label, skin, "body")
                    val newWidth = newLabel.width
                    newLabel.wrap = true
                    ninePatchTable.add(newLabel).prefWidth(newWidth)
                }
            })
            val guiComp = GuiComp(wrapper, 4)
            add(guiComp)
            // The table starts fully transparent and fades to full opacity over half a second;
            // isTransform is set on the same table.
            guiComp.table!!.color.a = 0f
            guiComp.table!!.isTransform = true
            guiComp.table!!.addAction(Actions.alpha(1f, 0.5f))
        }
    }

}
