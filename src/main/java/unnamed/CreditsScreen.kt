/*
 * Builds a credits screen on a scene2d stage with three full-stage layers: a table of role and
 * contributor rows on a nine-patch box, a back button in the bottom-left corner, and a logo along
 * the top. Each frame draws the scrolling background first and then the stage. Resizing keeps the
 * viewport and the background's size in step with the window, and clicking back pops the game
 * provider's first entry.
 */
package unnamed

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.game.ScrollingBackground
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.toColoredText
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.provider.GameProvider

class CreditsScreen(private val assets: Assets, events: Events) : GuiScreen(events) {

    /**
     * The arguments go height first, then width, and resize overwrites both when the window
     * changes.
     */
    private val scrollingBackground = ScrollingBackground(Gdx.graphics.height, Gdx.graphics.width)

    init {
        // The 9-pixel insets on each side keep the box corners from stretching as the table grows
        // to fit its rows.
        val patch = NinePatch(assets.getSprite("inventoryBox"), 9, 9, 9, 9)
        val guiBox = NinePatchDrawable(patch)
        val backButton = TextButton(localizationManager.getText("back.button.text"), assets.skin)
        backButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {
                GameProvider.get().popFirst()
            }
        })

        val container = Container<Actor>()
        container.padTop(50f)
        val table = Table(assets.skin)
        // These defaults apply to every cell added afterwards, so each label is left-aligned with
        // 2-pixel padding; the title row overrides this with center and colspan 2 to span both
        // columns.
        table.defaults().pad(2f).left()
        table.add(Label("Credits", assets.skin)).center().colspan(2)
        table.row()
        table.add(Label("Programming: ", assets.skin, "body"))
        table.add(Label("~5Alex Example (@DEVONE)".toColoredText(), assets.skin, "body"))
        table.row()
        table.add(Label("Art: ", assets.skin, "body"))
        table.add(Label("~5Alex Example (@DEVONE)".toColoredText(), assets.skin, "body"))
        table.row()
        table.add(Label("Music: ", assets.skin, "body"))
        table.add(Label("~5Sam Sample".toColoredText(), assets.skin, "body"))
        table.row()
        table.add(Label("Sound effects: ", assets.skin, "body"))
        table.add(Label("~5https://zapsplat.com".toColoredText(), assets.skin, "body"))
        table.row()
        table.add(Label("Item descriptions: ", assets.skin, "body"))
        table.add(Label("~5Kim Placeholder (@WRITER)".toColoredText(), assets.skin, "body"))
        table.background = guiBox
        container.setActor(table)
        // Filling the stage lets the container center the table in the stage, offset by the
        // 50-pixel top padding.
        container.setFillParent(true)
        stage.addActor(container)

        val buttonTable = Table(assets.skin)
        buttonTable.defaults().pad(5f).width(70f)
        buttonTable.add(backButton)
        buttonTable.setFillParent(true)
        // Alignment positions the contents inside the full-stage table, so the 70-wide button sits
        // in the bottom-left corner with 5-pixel padding.
        buttonTable.align(Align.bottomLeft)
        stage.addActor(buttonTable)

        // Add logo
        val logoTable = Table()
        logoTable.add(Image(SpriteManager.instance.getSprite("logo"))).width(294f).height(98f).pad(20f)
        logoTable.setFillParent(true)
        logoTable.align(Align.top)
        stage.addActor(logoTable)
    }

    override fun render(delta: Float) {
        // The background is drawn before the stage so the widgets appear on top of it.
        scrollingBackground.renderScrollingBackground()
        super.render(delta)
    }

    override fun resize(width: Int, height: Int) {
        // Passing true recenters the camera, so stage coordinates begin at the bottom-left corner
        // of the new size.
        stage.viewport.update(width, height, true)
        scrollingBackground.screenHeight = height
        scrollingBackground.screenWidth = width
    }
}
