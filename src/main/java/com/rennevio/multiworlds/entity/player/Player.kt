/*
 * Builds a player entity by attaching its components (name, transform, physics, rectangle
 * collision, view, status effects, unlocked recipes) and child entities (chat bubble, name tag,
 * chat indicator) during construction. Fields such as inventory, state and the flags are mutable
 * and set from outside after creation. Position and center are computed from the attached
 * components on every access.
 */
package com.rennevio.multiworlds.entity.player

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.component.player.NameComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.player.chat.ChatBubbleContainer
import com.rennevio.multiworlds.entity.player.state.BasePlayerState
import com.rennevio.multiworlds.entity.player.state.DefaultPlayerState
import com.rennevio.multiworlds.entity.player.view.Clothes
import com.rennevio.multiworlds.entity.player.view.PlayerViewComp
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events

class Player(
    assets: Assets,
    events: Events,
    val id: Int,
    val username: String,
    val rank: Int,
    x: Float,
    y: Float,
) : Entity() {
    /**
     * Assigned in init through also(::addChild), so the same container is both a child entity and
     * the target of addChatMessage.
     */
    val chatBubble: ChatBubbleContainer
    val view: PlayerViewComp
    val unlockedRecipes: UnlockedRecipesComp

    // player state
    var inventory: Inventory? = null
    var state: BasePlayerState = DefaultPlayerState()
    var positionId = 0
    var questNotification = false
    var rewards = false

    // player customization
    val clothes = Clothes()

    init {
        chatBubble = ChatBubbleContainer(assets, this).also(::addChild)
        // Kept as a field as well as added as a component, so PlayerDamageComp can tint view.model
        // directly.
        view = PlayerViewComp(this, events)
        unlockedRecipes = UnlockedRecipesComp()
        add(unlockedRecipes)
        add(NameComp(username))
        add(TransformComp(x, y))
        add(PhysicsComp())
        add(PhysicsStateComp())
        add(RectangleCollisionComp(18f, 54f))
        add(view)
        add(StatusEffects())
        addChild(NameTag(assets, events, this))
        addChild(ChatIndicator(assets, this))
    }

    val displayName
        get() = "${if (rank != 0) "@" else ""}$username"

    fun hasInventory() = inventory != null
    fun addChatMessage(message: String) {
        chatBubble.addMessage(message)
    }

    // distance from the player's center to the center of a 16px block
    fun getDistanceToBlock(block: GridPoint2) =
        center.sub(Vector2(block.x * 16f + 8f, block.y * 16f + 8f)).len()

    /**
     * Wraps the transform position in a new Vector2, so changes the caller makes do not move the
     * player.
     */
    val position
        get() = Vector2(components.filterIsInstance<TransformComp>().firstOrNull()?.position)

    /**
     * Returns a fresh vector each call, which matters because getDistanceToBlock mutates it with
     * sub. The cpy() keeps scl from halving the stored size. With the 18x54 rectangle, a position
     * of (0,0) gives (9,27).
     */
    val center: Vector2
        get() = Vector2(components.filterIsInstance<TransformComp>().firstOrNull()?.position)
        .add(components.filterIsInstance<RectangleCollisionComp>().firstOrNull()?.size?.cpy()?.scl(0.5f))
}
