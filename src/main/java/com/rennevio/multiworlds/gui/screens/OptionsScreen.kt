/*
 * Builds an in-game pop-up menu with settings, respawn, leave-world, logout and close buttons, and
 * lists the players in the current world beside them. The constructor stacks the buttons in a
 * nested table inside menuTable and passes that table to build. Each button's listener acts
 * through the network client or the global providers. On each draw, while a world is available,
 * the player list is rebuilt from the world's PlayerList resource, and playerListCell keeps the
 * single cell it lives in.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.ecs.component.player.NameComp
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.view.GuiPopUp
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.LocalizationManager
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * events is used only by the respawn listener, while client carries the leave, settings and logout
 * traffic.
 */
class OptionsScreen(val assets: Assets, events: Events, private val client: Client) : GuiPopUp() {
    private val menuTable = Table()
    /**
     * Null until the first player list is created; afterwards it holds the menuTable cell that
     * every later list is placed into.
     */
    private var playerListCell: Cell<VerticalGroup>? = null

    init {
        // Build menu body
        val skin = assets.skin
        val localizationManager = LocalizationManager.getInstance()

        val leaveWorldButton = TextButton(
            localizationManager.getText("leaveworld.button.text"),
            skin
        )
        leaveWorldButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                val message = Message(MessageID.MSG_LEAVE_WORLD)
                // Only the request is sent; the pop-up stays open and no local state changes here.
                client.send(message)
            }
        })

        val settingsButton = TextButton(localizationManager.getText("settings.button.text"), skin)
        settingsButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The cast requires the game's current screen to be a GameScreen; any other screen
                // makes it throw ClassCastException.
                val game = GameProvider.get().screen as GameScreen
                val gui = GuiPopUp()
                gui.build(assets, SettingsScreen(assets, client), true)
                // The settings pop-up replaces this one as the game's current GUI rather than
                // opening on top of it.
                game.currentGui = gui
            }
        })

        val closeButton = TextButton(localizationManager.getText("close.button.text"), skin)
        closeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                closePopUp()
            }
        })

        val logoutButton = TextButton(
            localizationManager.getText("logout.button.text"),
            skin
        )
        logoutButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                val message = Message(MessageID.MSG_LOGOUT)
                // The logout message is sent before disconnect so it still has an open connection
                // to go over.
                client.send(message)
                client.disconnect()
                GameProvider.get().popFirst()
            }
        })

        val respawnButton = TextButton(localizationManager.getText("respawn.button.text"), skin)
        respawnButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Draining the player's health triggers a respawn
                HealthComp.drainHealth(events, PlayerProvider.get())
                closePopUp()
            }
        })

        val options = run {
            val table = Table()
            // These defaults apply to every cell added below, so each button gets padding 2 and
            // fills its row.
            table.defaults().pad(2f).grow()
            table.add(settingsButton)
            table.row()
            table.add(respawnButton)
            table.row()
            table.add(leaveWorldButton)
            table.row()
            table.add(logoutButton)
            table.row()
            // The extra 20 of top padding sets close apart from the other actions.
            table.add(closeButton).padTop(20f)
            table
        }

        // pad(3f) comes after padRight(4f) and sets all four sides, so the cell ends up padded 3
        // on every side, right included.
        menuTable.add(options).padRight(4f).grow().pad(3f)

        // build runs last so it receives the finished menuTable.
        build(assets, menuTable, true)
    }

    private fun loadPlayerList(world: World) {
        // Looks for the previous list by name among menuTable's direct children. Returning right
        // after removeActor stops the loop over a child array that has just changed.
        for (a in menuTable.children) {
            if (a.name != null && a.name == "playerList") {
                menuTable.removeActor(a)
                createPlayerList(world)
                return
            }
        }
        createPlayerList(world)
    }

    private fun createPlayerList(world: World) {
        val skin = assets.skin
        val playerListBox = VerticalGroup()
        playerListBox.left()
        playerListBox.name = "playerList"

        val header = Label("Players here: ", skin)
        playerListBox.addActor(header)

        val players = world.resources[PlayerList::class.java] as PlayerList
        for (player in players) {
            // firstNotNullOf throws NoSuchElementException for a player with no NameComp.
            val name = player.components.firstNotNullOf { it as? NameComp }.name
            val playerRow = Label(name, skin, "body")
            playerRow.setAlignment(Align.left)
            playerListBox.addActor(playerRow)
        }
        // Added to the same row as the options table, so the list appears to its right. Later lists
        // reuse that cell, since removeActor leaves the old cell in the table.
        val cell = playerListCell
        // On the first call the list joins the options cell's row, to its right and top-aligned;
        // later calls swap the actor in that same cell.
        if (cell == null) playerListCell = menuTable.add(playerListBox).top() else cell.setActor(playerListBox)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        // Runs on every frame, so a new list with new Labels is created each frame while a world
        // exists.
        if (WorldProvider.get() != null) {
            loadPlayerList(WorldProvider.get())
        }
    }
}
