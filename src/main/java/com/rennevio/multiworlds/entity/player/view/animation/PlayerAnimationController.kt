/*
 * Owns one instance of each player animation and runs them together: update turns elapsed time
 * into fixed steps, and frame applies every playing animation to the same PlayerModel in list
 * order. Animations write shared model fields, so a later entry overwrites an earlier one within a
 * step. For example, walking replaces the idle arm and leg frames, and the arm attack replaces
 * arms and face. start, isPlaying and stop find animations by their reified type, and idle is
 * started during construction.
 */
package com.rennevio.multiworlds.entity.player.view.animation

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.view.PlayerModel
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
import com.rennevio.multiworlds.util.event.Events

class PlayerAnimationController(events: Events, player: Player) {

    /**
     * List order is the paint order used by frame, so moving an entry changes which animation wins
     * a shared model field.
     */
    val animations = ArrayList<PlayerAnimation>()
    private var timer = 0f

    init {
        animations.add(PlayerIdleAnimation())
        animations.add(PlayerAttackLegsAnimation())
        animations.add(PlayerWalkingAnimation(events, player))
        animations.add(PlayerAttackArmsAnimation(events, player))
        animations.add(PlayerDoubleJumpAnimation())
        animations.add(AngryEmote())
        animations.add(CryEmote())
        animations.add(EvilEmote())
        animations.add(FacepalmEmote())
        animations.add(HappyEmote())
        animations.add(SadEmote())
        animations.add(ScaredEmote())
        animations.add(ShockEmote())
        animations.add(SmileEmote())
        animations.add(StraightFaceEmote())
        animations.add(SusEmote())
        animations.add(WinkEmote())

        for(animation in animations) {
            if(animation is PlayerIdleAnimation) {
                if(!animation.isPlaying) {
                    animation.isPlaying = true
                    animation.start()
                    break
                }
            }
        }
    }

    fun frame(model: PlayerModel) {
        for(animation in animations)
            if(animation.isPlaying)
                animation.frame(model)
    }

    // Advances the animations in fixed steps of 0.06 seconds
    fun update(model: PlayerModel) {
        timer += Gdx.graphics.deltaTime
        // Example: a deltaTime of 0.13 runs two frames and carries 0.01 into the next call, while
        // a long stall runs many frames in one call.
        while(timer >= 0.06f) {
            timer -= 0.06f
            frame(model)
        }
    }

    /**
     * Only an animation that is not already playing is started, so calling this mid-play does not
     * rewind it; its start() resets its own frame counter.
     */
    inline fun <reified T> start() {
        for(animation in animations) {
            if(animation is T) {
                if(!animation.isPlaying) {
                    animation.isPlaying = true
                    animation.start()
                    break
                }
            }
        }
    }

    /**
     * Reports the state of the first matching animation only.
     */
    inline fun <reified T> isPlaying(): Boolean {
        for(animation in animations) {
            if(animation is T) {
                return animation.isPlaying
            }
        }
        return false
    }

    /**
     * Clears only the first match and leaves its frame counter as is until its next start.
     */
    inline fun <reified T> stop() {
        for(animation in animations) {
            if(animation is T) {
                animation.isPlaying = false
                break
            }
        }
    }
}
