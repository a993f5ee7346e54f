/*
 * Builds a full-screen overlay pinned to the top edge as one table row of three cells, left to
 * right: a column of icon buttons, the chat pullout, and a chat button. Actors added for polling
 * read the shared Player flags `rewards` and `questNotification` each frame in `act`, which swaps
 * the options icon and shows or hides the attention markers without any event wiring. Clicks take
 * one of three paths: they send a Message through the Client, they replace the current
 * GameScreen's gui, or they go to the chat view inside `pullableChat`.
 */
package com.rennevio.multiworlds.gui.view.chat

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.screens.OptionsScreen
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider

// Main top view: option and quest buttons, the pullable chat and the chat button.
class MainTopView(
    assets: Assets,
    events: Events,
    client: Client,
    player: Player
) : Table() {
    /**
     * Public so that outside code can reach the chat view and its pull state, not only the chat
     * button below.
     */
    val pullableChat: PullableChat

    init {
        setFillParent(true)
        top()

        // Buttons & attention markers.
        run {
            // Laid out as two rows of two cells each: the options button and its marker, then a
            // row break, then the quest button and its marker.
            val iconTable = Table()

            // Options button.
            run {
                val button = Button(assets.skin).also { it.name = "optionsButton" }
                val sprite = assets.getSprite("optionsButton")
                val rewardSprite = assets.getSprite("rewardButton")
                
                val image = Image(sprite)
                button.add(image).width(sprite.regionWidth.toFloat()).height(sprite.regionHeight.toFloat())
                button.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        // While rewards are pending, the options button claims them by sending
                        // MSG_REWARD instead of opening options.
                        if (player.rewards) {
                            client.send(Message(MessageID.MSG_REWARD))
                        } else {
                            // If the active screen is not a GameScreen, the click does nothing.
                            val game = GameProvider.get().screen as? GameScreen ?: return
                            game.currentGui = OptionsScreen(assets, events, client)
                        }
                    }
                })
                // Update image based on reward state.
                button.addActor(object : Actor() {
                    override fun act(delta: Float) {
                        image.drawable = if (player.rewards) {
                            TextureRegionDrawable(rewardSprite)
                        } else {
                            TextureRegionDrawable(sprite)
                        }
                    }
                })
                iconTable.add(button).pad(1f)

                // Options button attention marker.
                val attentionImage = Image(assets.getSprite("attention"))
                // With touch disabled, the marker never intercepts clicks meant for the button it
                // overlaps.
                attentionImage.touchable = Touchable.disabled
                iconTable.addActor(object : Actor() {
                    override fun act(delta: Float) {
                        attentionImage.isVisible = player.rewards
                    }
                })
                // The negative left and top padding pulls the 14×14 marker onto the button's upper
                // corner, and the negative right padding keeps the column narrow.
                iconTable.add(attentionImage).width(14f).height(14f).padLeft(-10f).padRight(-4f).padTop(-18f).padBottom(4f)
                // Row break, so the quest button sits below the options button.
                iconTable.row()
            }

            // Quest button & attention marker.
            run {
                val button = Button(assets.skin).also { it.name = "questButton" }
                val sprite = assets.getSprite("questButton")
                val image = Image(sprite)
                button.add(image).width(sprite.regionWidth.toFloat()).height(sprite.regionHeight.toFloat())
                button.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        // Quests are requested by sending the text "/quests" as an ordinary
                        // MSG_CHAT message, the same as typing that command.
                        client.send(Message(MessageID.MSG_CHAT).apply { writeString("/quests") })
                    }
                })
                iconTable.add(button).pad(1f)

                // Quest button attention marker.
                val attentionImage = Image(assets.getSprite("attention"))
                attentionImage.touchable = Touchable.disabled
                iconTable.addActor(object : Actor() {
                    override fun act(delta: Float) {
                        attentionImage.isVisible = player.questNotification
                    }
                })
                iconTable.add(attentionImage).width(14f).height(14f).padLeft(-10f).padRight(-4f).padTop(-18f).padBottom(4f)
            }

            add(iconTable).top().pad(1f)
        }

        // Chat pullout.
        pullableChat = PullableChat(assets, events, client)
        // `grow` lets the chat cell take all the width and height left between the icon column and
        // the chat button.
        add(pullableChat).top().grow()

        // Chat button.
        run {
            val chatTable = Table()
            val button = Button(assets.skin).also { it.name = "chatButton" }
            val sprite = assets.getSprite("chatButton")
            val image = Image(sprite)
            button.add(image).width(sprite.regionWidth.toFloat()).height(sprite.regionHeight.toFloat())
            button.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // The button keeps no state of its own and hands every click to the chat view.
                    pullableChat.chatView.chatButtonClicked()
                }
            })
            chatTable.add(button).pad(1f)
            add(chatTable).top().pad(1f)
        }
    }

}
