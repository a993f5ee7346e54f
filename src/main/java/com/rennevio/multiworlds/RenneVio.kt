/*
 * Sets up the game's shared services once in create, hands them to the first screen, and releases
 * them in dispose. create must assign sprites, skin, the profanity filter and settings before
 * building Assets, because Assets reads each through a non-null assertion. The same Events
 * instance goes to the client, the message loader and the chat queue. Around setScreen, every
 * render and every input context, the game and current player are pushed onto GameProvider and
 * PlayerProvider and popped afterwards, so code run inside can read them.
 */
package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.ScreenUtils
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.gui.model.ChatQueue
import com.rennevio.multiworlds.gui.screens.StartupScreen
import com.rennevio.multiworlds.message.Messages
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.AudioManager
import com.rennevio.multiworlds.util.CheatEngineDetector
import com.rennevio.multiworlds.util.ContextInputMultiplexer
import com.rennevio.multiworlds.util.GameStack
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.ProfanityFilter
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.LocalizationManager
import com.rennevio.multiworlds.util.manager.ParticleManager
import com.rennevio.multiworlds.util.manager.SettingsManager
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider

class RenneVio : GameStack() {

    // used to fire game wide events
    private val events: Events = Events()

    // used for general drawing
    var batch: MySpriteBatch? = null
        /**
         * Assigned only in create, so it stays null until then.
         */
        private set

    // sprite manager
    private var sprites: SpriteManager? = null

    // word filter
    private var profanityFilter: ProfanityFilter? = null

    // networking client shared by the screens
    var client: Client? = null
        private set

    // user settings
    private var settings: SettingsManager? = null

    // master skin for ui
    private var skin: Skin? = null

    // shared asset references
    var assets: Assets? = null

    /**
     * Public and mutable; pushAllProviders reads player on every call, so a newly assigned player
     * is seen from the next render or input context on.
     */
    var world: World? = null
    var player: Player? = null

    val cheatEngineDetector: CheatEngineDetector = CheatEngineDetector()

    /**
     * A non-null assertion in dispose throws if create has not run first.
     */
    override fun create() {
        cheatEngineDetector.start()
        sprites = SpriteManager.instance
        skin = Skin(Gdx.files.internal("skins/default/default.json"), TextureAtlas("skins/default/default.atlas"))
        profanityFilter = ProfanityFilter()
        settings = SettingsManager()
        // The ParticleManager gets the same SpriteManager instance that Assets holds.
        assets = Assets(sprites!!, skin!!, profanityFilter!!, settings!!, AudioManager(), ParticleManager(sprites!!))
        batch = MySpriteBatch()
        client = Client(events, 10)
        Messages.loadAll(events)
        LocalizationManager.initialize("en")

        ChatQueue.startListening(events)

        // The multiplexer pushes and pops the same providers as render, so input handlers see the
        // game and player too.
        Gdx.input.inputProcessor = object : ContextInputMultiplexer() {
            override fun pushContext() {
                pushAllProviders()
            }

            override fun popContext() {
                popAllProviders()
            }

            // F11 flips the saved setting first and then applies it: leaving fullscreen always
            // gives a fixed 1280 by 720 window.
            override fun keyDown(keycode: Int): Boolean {
                if (keycode == Input.Keys.F11) {
                    settings!!.fullscreen = !settings!!.fullscreen
                    if (settings!!.fullscreen) {
                        Gdx.graphics.setFullscreenMode(Gdx.graphics.displayMode)
                    } else {
                        Gdx.graphics.setWindowedMode(1280, 720)
                    }
                }
                // F11 is still passed on to the other processors, because the call falls through
                // to the parent even after the toggle.
                return super.keyDown(keycode)
            }

        }

        // The StartupScreen is given the providers while it is set, then they are popped so every
        // push has its pop.
        pushAllProviders()
        setScreen(StartupScreen(assets!!, events, client!!))
        popAllProviders()

        // Applies a stored fullscreen setting once at startup; later changes come only from the
        // F11 handler.
        if (settings!!.fullscreen) Gdx.graphics.setFullscreenMode(Gdx.graphics.displayMode)
    }

    override fun render() {
        pushAllProviders()
        ScreenUtils.clear(0.36862745098039215f, 0.8588235294117647f, 1f, 1f)
        super.render()
        popAllProviders()
    }

    /**
     * Pops in the reverse order of pushAllProviders.
     */
    private fun popAllProviders() {
        GameProvider.pop()
        PlayerProvider.pop()
    }

    private fun pushAllProviders() {
        GameProvider.push(this)
        PlayerProvider.push(player)
    }

    override fun dispose() {
        super.dispose()
        batch!!.dispose()
        sprites!!.dispose()
        // The skin disposes its atlas too.
        skin!!.dispose()
        client!!.dispose()
        cheatEngineDetector.stop()
    }

}
