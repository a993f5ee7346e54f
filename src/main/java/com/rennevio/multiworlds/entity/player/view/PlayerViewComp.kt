/*
 * Draws one player entity and keeps its look in a PlayerModel, which the renderer draws and the
 * animation controller updates. Each render call mirrors the transform when the player faces left
 * and lifts it by the model's vertical offset. It then goes through pending hotbar and inventory
 * change events to settle the held tool, and finally draws and advances the animations. The walk,
 * attack, emote and double-jump methods each find the matching animation by type in the
 * controller's list and start it. The state property packs the facing, attack, walk, indicator and
 * tool values into one int and unpacks them through these same methods.
 */
package com.rennevio.multiworlds.entity.player.view

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.ecs.component.rendering.RenderingComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.view.animation.PlayerAnimationController
import com.rennevio.multiworlds.entity.player.view.animation.PlayerAttackArmsAnimation
import com.rennevio.multiworlds.entity.player.view.animation.PlayerAttackLegsAnimation
import com.rennevio.multiworlds.entity.player.view.animation.PlayerDoubleJumpAnimation
import com.rennevio.multiworlds.entity.player.view.animation.PlayerWalkingAnimation
import com.rennevio.multiworlds.entity.player.view.animation.emotes.AngryEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.CryEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.EvilEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.FacepalmEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.HappyEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.SadEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.ScaredEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.ShockEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.SmileEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.StraightFaceEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.SusEmote
import com.rennevio.multiworlds.entity.player.view.animation.emotes.WinkEmote
import com.rennevio.multiworlds.event.HotbarChangeEvent
import com.rennevio.multiworlds.event.InventoryChangeEvent
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.Events

/**
 * Draws one player and keeps its facing, tool, indicators and animations. state carries that
 * look as a single int.
 */
class PlayerViewComp(private val parent: Player, events: Events) : Component, RenderingComp {
    /**
     * These listeners are read only inside render, so tool changes reach the model just before it
     * is drawn.
     */
    private val hotbarChangeEvents: EventListener<HotbarChangeEvent> = events.listen<HotbarChangeEvent>()
    private val inventoryChangeEvents: EventListener<InventoryChangeEvent> = events.listen<InventoryChangeEvent>()
    /**
     * This is assigned in the init block at the end of the class, after model and renderer already
     * exist.
     */
    private val animations: PlayerAnimationController

    /**
     * The renderer, the animation controller and the state property all share this model as one
     * mutable record of how the player looks.
     */
    val model: PlayerModel = PlayerModel(parent.clothes)
    private val renderer = PlayerRenderer()

    override fun render(assets: Assets, batch: MySpriteBatch, entity: Entity, transform: Matrix3) {
        // libGDX Matrix3 post-multiplies, so a point x ends up at 18 - x. A sprite spanning 0..18
        // therefore flips in place instead of landing at -18..0.
        if (!model.facingRight) {
            transform.scale(-1f, 1f)
            transform.translate(-18f, 0f) // Shift back into place after mirroring.
        }
        // The vertical offset is applied after the mirror, and because it is vertical the x flip
        // does not affect it.
        transform.translate(0f, model.deltaY)

        // The events bus is shared by every player, so only hotbar changes aimed at this
        // component's player update its tool.
        for ((tool, player) in hotbarChangeEvents) {
            if (player == parent) {
                setTool(tool)
            }
        }
        // When this player's inventory changes and no longer holds an Item built from the current
        // tool id, the tool falls back to 0.
        for ((inventory) in inventoryChangeEvents) {
            if (inventory != parent.inventory) {
                continue
            }
            if (!inventory.hasItem(Item(model.tool))) {
                setTool(0)
            }
        }

        // Drawing comes before update, so this frame shows the model as it was before the
        // animations advance it.
        renderer.draw(assets, batch, transform, model)
        animations.update(model)
    }

    private fun setTool(item: Short) {
        model.tool = item
    }

    fun faceLeft() {
        model.facingRight = false
    }

    fun faceRight() {
        model.facingRight = true
    }

    /**
     * This starts the first walking animation that is not playing and returns at once. If walking
     * is already playing nothing is restarted, so repeated calls keep one cycle going.
     */
    fun startWalking() {
        for (animation in animations.animations) {
            if (animation is PlayerWalkingAnimation && !animation.isPlaying) {
                animation.isPlaying = true
                animation.start()
                return
            }
        }
    }

    /**
     * Only the isPlaying flag of the first walking animation is cleared; start is not called and
     * nothing else is reset here.
     */
    fun stopWalking() {
        for (animation in animations.animations) {
            if (animation is PlayerWalkingAnimation) {
                animation.isPlaying = false
                return
            }
        }
    }

    /**
     * This returns false without changes while the arms attack animation is playing. Otherwise it
     * starts the legs and arms attack animations together and returns true, skipping either one
     * that is already playing.
     */
    fun attack(): Boolean {
        var attacking = false
        for (animation in animations.animations) {
            if (animation is PlayerAttackArmsAnimation) {
                attacking = animation.isPlaying
                break
            }
        }
        if (attacking) {
            return false
        }

        for (animation in animations.animations) {
            if (animation is PlayerAttackLegsAnimation && !animation.isPlaying) {
                animation.isPlaying = true
                animation.start()
                break
            }
        }

        for (animation in animations.animations) {
            if (animation is PlayerAttackArmsAnimation && !animation.isPlaying) {
                animation.isPlaying = true
                animation.start()
                break
            }
        }

        return true
    }

    /**
     * Numbers 0 to 11 each select one emote type; any other number does nothing. An emote that is
     * already playing is left running rather than restarted.
     */
    fun doEmote(number: Int) {
        when (number) {
            0 -> {
                for (animation in animations.animations) {
                    if (animation is SmileEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            1 -> {
                for (animation in animations.animations) {
                    if (animation is HappyEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            2 -> {
                for (animation in animations.animations) {
                    if (animation is CryEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            3 -> {
                for (animation in animations.animations) {
                    if (animation is FacepalmEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            4 -> {
                for (animation in animations.animations) {
                    if (animation is StraightFaceEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            5 -> {
                for (animation in animations.animations) {
                    if (animation is ShockEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            6 -> {
                for (animation in animations.animations) {
                    if (animation is SusEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            7 -> {
                for (animation in animations.animations) {
                    if (animation is EvilEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            8 -> {
                for (animation in animations.animations) {
                    if (animation is AngryEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            9 -> {
                for (animation in animations.animations) {
                    if (animation is ScaredEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            10 -> {
                for (animation in animations.animations) {
                    if (animation is WinkEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }

            11 -> {
                for (animation in animations.animations) {
                    if (animation is SadEmote && !animation.isPlaying) {
                        animation.isPlaying = true
                        animation.start()
                        break
                    }
                }
            }
        }
    }

    /**
     * A double-jump animation that is already playing is not restarted, so a second call during
     * the jump has no visible effect.
     */
    fun doubleJump() {
        for (animation in animations.animations) {
            if (animation is PlayerDoubleJumpAnimation && !animation.isPlaying) {
                animation.isPlaying = true
                animation.start()
                break
            }
        }
    }

    /**
     * Worked example: facing right, walking, not attacking, no indicators and tool 3 gives 2 + 4 +
     * 96 = 102, which the setter turns back into the same look. The attack bit reflects the arms
     * animation, not the legs.
     */
    var state: Int
        get() {
        var attacking = false
        for (animation in animations.animations) {
            if (animation is PlayerAttackArmsAnimation) {
                attacking = animation.isPlaying
                break
            }
        }

        // Packs the state into an int:
        // bit 0: attacking
        // bit 1: facing right
        // bit 2: walking
        // bit 3: chat indicator
        // bit 4: busy indicator
        // remaining bits: tool item id
        return (if (model.facingRight) 2 else 0) +
                (if (attacking) 1 else 0) +
                (if (isWalking) 4 else 0) +
                (if (model.chatIndicator) 8 else 0) +
                (if (model.busyIndicator) 16 else 0) +
                model.tool * 32
    }

    /**
     * Reverses the getter. For 102: bit 1 set, so face right; bit 2 set, so walk; tool = 102 / 32 =
     * 3. A set bit 0 only starts an attack if one is not already playing, and a clear bit 0 never
     * stops one.
     */
    set(state) {
        // The infix and binds tighter than ==, so this tests (state and 1) == 1.
        if (state and 1 == 1) {
            attack()
        }
        if ((state and 2) == 2) {
            faceRight()
        } else {
            faceLeft()
        }
        // A clear walk bit always calls stopWalking, so applying a state from the getter also ends
        // a walk that is playing locally.
        if (state and 4 == 4) {
            startWalking()
        } else {
            stopWalking()
        }
        // The indicators are stored directly in the model; no animation is involved.
        model.chatIndicator = state and 8 == 8
        model.busyIndicator = state and 16 == 16
        // Integer division drops the five flag bits, recovering the tool value that the getter
        // multiplied by 32.
        setTool((state / 32).toShort())
    }

    /**
     * This reports the flag of the first walking animation in the list and is false when the
     * controller has none.
     */
    private val isWalking: Boolean
        get() {
            for (animation in animations.animations) {
                if (animation is PlayerWalkingAnimation) {
                    return animation.isPlaying
                }
            }
            return false
        }

    /**
     * The controller is built from the same events bus and parent player that this component uses.
     */
    init {
        animations = PlayerAnimationController(events, parent)
    }
}
