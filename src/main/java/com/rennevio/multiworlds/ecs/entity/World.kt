/*
 * The world owns a root entity that is bound to it on construction, a map of resources keyed by
 * class, and the event listeners handed out through `listen`. Entity queries walk the whole tree
 * on every call and return a TreeSet in preorder tree order. Touch, mouse and scroll input is
 * passed to system functions with the world as an argument; key input is not handled.
 */
package com.rennevio.multiworlds.ecs.entity

import com.badlogic.gdx.InputProcessor
import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.ecs.resource.StageResource
import com.rennevio.multiworlds.ecs.system.mouseMovedSystem
import com.rennevio.multiworlds.ecs.system.scrolledSystem
import com.rennevio.multiworlds.ecs.system.touchDownSystem
import com.rennevio.multiworlds.ecs.system.touchDraggedSystem
import com.rennevio.multiworlds.ecs.system.touchUpSystem
import com.rennevio.multiworlds.util.event.EventData
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events
import java.util.TreeSet

class World(val events: Events) : InputProcessor {

    val root = Entity()
    val resources = mutableMapOf<Class<*>, Resource>()

    val eventsListeners = mutableMapOf<Pair<String, Class<*>>, EventListener<*>>()

    init {
        root.world = this
    }

    fun getEntities(): List<Entity> {
        return root.getEntities()
    }

    fun addResource(resource: Resource) {
        // The key is the runtime class, so a resource can be found only by its exact class, and
        // adding a second resource of the same class replaces the first.
        resources[resource.javaClass] = resource
    }

    inline fun<reified T: Resource> getResource(): T? {
        return resources[T::class.java] as T?
    }

    inline fun<reified T : Resource> resource(): T {
        return resources[T::class.java] as T
    }


    // One listener is kept per calling method and event type
    inline fun<reified T : EventData> listen(): EventListener<T> {

        // Because the function is inlined, stack frame 1 is the method that called `listen`, so
        // each calling method name gets its own listener for each event type.
        val funcName = Thread.currentThread().stackTrace[1].methodName

        val listener = eventsListeners.get(Pair(funcName, T::class.java))

        if (listener == null) {

            // The queue for an event type is created on first use.
            if (!events.queues.containsKey(T::class.java)) {
                events.queues[T::class.java] = EventQueue<T>()
            }

            val newListener = (events.queues[T::class.java] as EventQueue<T>).listen()

            eventsListeners[Pair(funcName, T::class.java)] = newListener

            return newListener

        } else {
            return listener as EventListener<T>
        }
    }

    /**
     * Each entity is tested on every call; the TreeSet orders the results by tree position through
     * `compareTo`.
     */
    fun query(family: EntityFamily): TreeSet<Entity> {

        val entities = getEntities()

        val result = TreeSet<Entity>()

        for (entity in entities) {
            if (family.isMember(entity)) {
                result.add(entity)
            }
        }

        return result
    }

    fun updateEntityIndex() {
        root.updateIndex(0)
    }

    /**
     * Key events are reported as unhandled.
     */
    override fun keyDown(keycode: Int): Boolean {
        return false
    }

    override fun keyUp(keycode: Int): Boolean {
        return false
    }

    override fun keyTyped(character: Char): Boolean {
        return false
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        return touchDownSystem(this, screenX, screenY, pointer, button)
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        return touchUpSystem(this, screenX, screenY, pointer, button)
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        return touchDraggedSystem(this, screenX, screenY, pointer)
    }

    override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
        return mouseMovedSystem(this, screenX, screenY)
    }

    override fun scrolled(amountX: Float, amountY: Float): Boolean {
        // While a stage resource exists and an actor holds scroll focus, the scroll is left
        // unhandled instead of going to the scroll system.
        val stageResource = resources.get(StageResource::class.java) as StageResource?
        if (stageResource != null && stageResource.stage.scrollFocus != null) {
            return false
        }
        else {
            return scrolledSystem(this, amountX, amountY)
        }
    }

}
