/*
 * Entities form a tree through direct links: each node keeps its parent, its previous and next
 * siblings, and its first and last child. Setting `world` passes the value down to every
 * descendant and then has the new world renumber its whole tree. That numbering follows
 * depth-first preorder, and `compareTo` uses it, so sorted sets list entities in tree order. The
 * insert methods first detach the entity and clear its world, then relink it, then copy the world
 * of its new neighbour. Components sit in a flat list that is searched by type.
 */
package com.rennevio.multiworlds.ecs.entity

import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.ecs.component.DisposableComp

open class Entity : Comparable<Entity> {

    companion object {
        // Index range reserved for each entity in the tree ordering
        private const val INDEX_SPACING : Int = 1000
    }

    val components = mutableListOf<Component>()
    var world: World? = null
        set(value) {
            field = value

            var curChild : Entity? = firstChild

            while (curChild != null) {
                curChild.world = field
                curChild = curChild.next
            }

            // Renumbering runs after each assignment of a non-null world; clearing the world to
            // null leaves the old indices in place.
            field?.updateEntityIndex()
        }

    private var parent : Entity? = null
    private var next : Entity? = null
    private var prev : Entity? = null

    private var firstChild : Entity? = null
    private var lastChild : Entity? = null

    private var indexNumber = 0



    fun addChild(entity: Entity) {



        // The entity is unlinked from its old position before any new links are written, so it
        // never sits in two sibling lists at once.
        entity.world = null
        entity.disconnectFromParent()

        entity.parent = this

        if (lastChild == null) {
            firstChild = entity
        } else {
            lastChild!!.next = entity
            entity.prev = lastChild
        }

        lastChild = entity

        // The world is assigned last so that the subtree is already linked in place when the
        // renumbering walks it.
        entity.world = world
    }

    fun addPrev(entity: Entity) {

        entity.world = null
        entity.disconnectFromParent()

        // If this entity has no parent, the new one becomes a parentless sibling, and no parent's
        // `firstChild` changes.
        entity.parent = parent
        entity.next = this
        entity.prev = prev

        if (prev != null) { prev!!.next = entity }

        prev = entity

        // When this entity was the first child, the inserted entity takes over that slot.
        if (parent?.firstChild == this) {
            parent!!.firstChild = entity
        }

        entity.world = world
    }

    fun addNext(entity : Entity) {

        entity.world = null
        entity.disconnectFromParent()

        entity.parent = parent
        entity.next = next
        entity.prev = this

        if (next != null) { next!!.prev = entity }

        next = entity

        // When this entity was the last child, the inserted entity becomes the parent's new tail.
        if (parent?.lastChild == this) {
            parent!!.lastChild = entity
        }

        entity.world = world
    }

    fun destroy() {

        // Children are destroyed first and then the entity unlinks itself; disposable components
        // are disposed before the list is cleared.
        world = null

        var curChild = firstChild

        while (curChild != null) {
            // The next sibling is read before destroying the child, because the child's own
            // unlinking sets its `next` to null.
            val nextChild = curChild.next
            curChild.destroy()
            curChild = nextChild
        }

        disconnectFromParent()

        components.filterIsInstance<DisposableComp>().forEach { it.dispose() }
        components.clear()

    }

    private fun disconnectFromParent() {

        if (prev != null) {
            prev!!.next = next
        }

        if (next != null) {
            next!!.prev = prev
        }

        if (parent?.firstChild == this) {
            parent!!.firstChild = next
        }
        if (parent?.lastChild == this) {
            parent!!.lastChild = prev
        }

        parent = null
        next = null
        prev = null

        world = null
    }

    /**
     * Each entity takes `curIndex` and steps the counter by 1000 before its children are numbered,
     * then returns the next free value. Example: root(0) gives child A 1000, A's child C 2000, and
     * A's later sibling B 3000, and the call returns 4000.
     */
    fun updateIndex(curIndex : Int): Int {

        indexNumber = curIndex

        var newIndex = indexNumber + INDEX_SPACING

        var curChild = firstChild

        while (curChild != null) {
            newIndex = curChild.updateIndex(newIndex)
            curChild = curChild.next
        }

        return newIndex
    }

    fun getParent(): Entity? {
        return parent
    }

    /**
     * A fresh snapshot list is built on every read, so changing the tree does not change lists
     * already returned.
     */
    val children: List<Entity> get() {

        val result = mutableListOf<Entity>()

        var curChild = firstChild

        while (curChild != null) {
            result.add(curChild)
            curChild = curChild.next
        }

        return result
    }

    fun getEntities(): List<Entity> {

        val result = mutableListOf<Entity>()

        getTree(result)

        return result
    }

    /**
     * Preorder walk, the same order that `updateIndex` uses to assign indices.
     */
    private fun getTree(result : MutableList<Entity>) {

        result.add(this)

        var curChild = firstChild

        while (curChild != null) {
            curChild.getTree(result)
            curChild = curChild.next
        }
    }

    /**
     * True when any component is an instance of T, including subclasses.
     */
    inline fun <reified T: Component> has(): Boolean {
        return components.map { it is T }.contains(true)
    }
    fun <T: Component> has(klass: Class<T>): Boolean {
        return components.map { klass.isInstance(it) }.contains(true)
    }

    inline fun <reified T: Component> get(): T? {
        return components.filterIsInstance<T>().firstOrNull()
    }

    /**
     * Throws NoSuchElementException when no component of type T is present, unlike `get`, which
     * returns null.
     */
    inline fun <reified T: Component> comp(): T {
        return components.firstNotNullOf { it as? T }
    }

    inline fun <reified T: Component> getAll(): List<T> {
        return components.filterIsInstance<T>()
    }


    fun add(newComponent: Component) {
        components.add(newComponent)
    }
    /**
     * Removes every matching component and does not dispose it.
     */
    inline fun <reified T> remove() {
        components.removeIf { it is T }
    }

    /**
     * Orders entities by their preorder index; entities with equal indices compare equal, so a
     * TreeSet keeps only one of them.
     */
    override fun compareTo(other: Entity): Int {
        return indexNumber - other.indexNumber
    }
}
