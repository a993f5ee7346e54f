/*
 * Runs the in-game screen: it owns the scene2d stage with its layered groups, the world view, the
 * networking helper, the particle emitter and GameInput, and registers them with the global
 * InputMultiplexer. Each frame first receives and sends network messages, then runs as many 60 Hz
 * ticks as the elapsed time covers, then the per-frame systems, then draws the background, world
 * and particles and finally the world's GUI. currentGui holds at most one overlay actor, which
 * GameInput opens and closes. Hiding the screen disposes it and removes its input processors.
 */
package com.rennevio.multiworlds.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.utils.viewport.ScreenViewport
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.ecs.resource.StageResource
import com.rennevio.multiworlds.ecs.system.audioSystem
import com.rennevio.multiworlds.ecs.system.cameraSystem
import com.rennevio.multiworlds.ecs.system.guiRenderingSystem
import com.rennevio.multiworlds.ecs.system.inputSystem
import com.rennevio.multiworlds.ecs.system.interpolationSystem
import com.rennevio.multiworlds.ecs.system.noteBlockSystem
import com.rennevio.multiworlds.ecs.system.onRenderSystem
import com.rennevio.multiworlds.ecs.system.onTickSystem
import com.rennevio.multiworlds.ecs.system.soundListenerSystem
import com.rennevio.multiworlds.gui.view.AmountOfGemsContainer
import com.rennevio.multiworlds.gui.view.PopUpContainer
import com.rennevio.multiworlds.particle.ParticleEmitter
import com.rennevio.multiworlds.resource.CurrentCamera
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.rendering.WorldView

class GameScreen(
    assets: Assets,
    private val batch: MySpriteBatch,
    private val events: Events,
    private val world: World
) : ScreenAdapter() {

    /**
     * Sized from the window at construction; render copies the current size in every frame.
     */
    private val back = ScrollingBackground(Gdx.graphics.width, Gdx.graphics.height)
    private val uiCamera: OrthographicCamera
    private val particleEmitter: ParticleEmitter
    private val gameScreenNetworking: GameScreenNetworking

    val stage: Stage
    /**
     * stageBackground is added to the stage first, so scene2d draws it beneath every later actor;
     * guiRenderingSystem draws into it.
     */
    private  val stageBackground: Group
    private  val stageForeground: Group
    private var worldView: WorldView
    val gameInput: GameInput?
    private var isDisposed: Boolean

    /**
     * The previous actor is removed before the new one is added, so the stage holds at most one
     * currentGui; it is added after the gem display and popups, so it draws above them.
     */
    var currentGui: Actor? = null
        set(new) {
            field?.remove()
            field = new
            if (new != null) stage.addActor(new)
        }
    val popups: PopUpContainer

    /**
     * Leftover frame time not yet consumed by whole ticks.
     */
    private var tickTimer: Float = 0f

    init {
        val viewport = ScreenViewport()
        // Each screen pixel counts as half a stage unit, so a 1280-pixel-wide window gives a
        // 640-unit stage and the UI draws at double size.
        viewport.unitsPerPixel = 0.5f
        stage = Stage(viewport, batch)
        stageBackground = Group()
        stageForeground = Group()
        stage.addActor(stageBackground)
        stage.addActor(stageForeground)
        uiCamera = OrthographicCamera()

        isDisposed = false

        currentGui = null

        val music = assets.getMusic("defaultPack/sounds/mainMenuTheme.mp3")
        music.stop()


        world.addResource(StageResource(stage))

        worldView = WorldView(assets, events, world)

        val player = PlayerProvider.get()
        world.root.addChild(player)
        val gemDisplay = AmountOfGemsContainer(assets, world.resources[Client::class.java] as Client, player)
        stage.addActor(gemDisplay)
        popups = PopUpContainer()
        stage.addActor(popups)

        // The world is registered with the multiplexer below, while the stage and this GameInput
        // are registered only in show.
        gameInput = GameInput(world, stage)
        gameScreenNetworking = GameScreenNetworking(assets, events, player)
        particleEmitter = ParticleEmitter(world, events)

        val multiplexer = Gdx.input.inputProcessor as InputMultiplexer
        multiplexer.addProcessor(world)
    }

    fun hasPopUpOpen(): Boolean {
        // An overlay removed from the stage by some other path has no parent, so the reference is
        // dropped here to keep currentGui in step with the stage.
        if (currentGui != null && !currentGui!!.hasParent()) currentGui = null
        return currentGui != null
    }

    override fun render(delta: Float) {
        val client = world.resources[Client::class.java] as Client
        // Network traffic is exchanged before the disposed check, so it continues even after
        // dispose.
        client.receive()
        gameScreenNetworking.sendMessages(world)

        if (isDisposed) return

        // Fixed step of 60 ticks per second
        tickTimer += delta
        // With delta 0.04 s and an empty timer, two ticks run (0.04 to 0.0233 to 0.0067) and
        // 0.0067 s carries over; the strict comparison leaves a remainder of exactly one tick for
        // the next frame.
        while (tickTimer > 1f / 60) {
            gameInput?.onTick()
            onTickSystem(world)
            tickTimer -= 1f / 60
        }

        world.onRenderSystem()
        world.interpolationSystem()
        world.inputSystem()
        world.cameraSystem()
        world.noteBlockSystem()
        world.audioSystem()

        world.soundListenerSystem()
        // Checked again because the calls since the first check can run after dispose has set the
        // flag; drawing is then skipped.
        if (isDisposed) return

        super.render(delta)

        val camera = world.resources[CurrentCamera::class.java] as CurrentCamera

        back.screenWidth = Gdx.graphics.width
        back.screenHeight = Gdx.graphics.height
        // The scroll offset follows the camera slowly: camera x of 1000 gives an offset of 5.
        back.renderScrollingBackground(camera.position.x / 200f)

        val assets = world.resources[Assets::class.java] as Assets
        particleEmitter.emitParticles(assets.particleManager)

        camera.update()
        batch.projectionMatrix = camera.combined
        batch.begin()
        worldView.render(camera as OrthographicCamera, batch)
        assets.particleManager.render(batch, delta)
        batch.end()

        // GUI drawing comes after batch.end so it does not share the world's batch pass.
        world.guiRenderingSystem(stageBackground)
    }

    override fun show() {
        val multiplexer = Gdx.input.inputProcessor as InputMultiplexer
        multiplexer.addProcessor(stage)
        // Added after the stage, so scene2d UI sees each event first and, by returning true, keeps
        // it from GameInput.
        multiplexer.addProcessor(gameInput)

        // A capture listener sees touches before the target does; clicking anything but a text
        // field drops keyboard focus, and returning false lets the touch continue.
        stage.root.addCaptureListener(object : InputListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                if (event.target !is TextField) {
                    stage.keyboardFocus = null
                }
                return false
            }
        })
    }

    override fun resize(width: Int, height: Int) {
        stage.viewport.update(width, height, true)
        uiCamera.setToOrtho(false)
        uiCamera.update()
    }

    override fun hide() {
        // Hiding ends the screen for good: isDisposed is never reset, so a later render only
        // exchanges network messages.
        dispose()
    }

    override fun dispose() {
        isDisposed = true

        worldView.dispose()
        back.dispose()

        val multiplexer = Gdx.input.inputProcessor as InputMultiplexer
        multiplexer.removeProcessor(world)
        multiplexer.removeProcessor(stage)
        multiplexer.removeProcessor(gameInput)
    }

}
