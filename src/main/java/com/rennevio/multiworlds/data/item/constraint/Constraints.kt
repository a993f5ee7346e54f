/*
 * Builds a constraint tree from JSON by recursion. An array becomes an AllConstraint, an object
 * with "either" becomes an EitherConstraint, and anything else becomes a BlockConstraint.
 */
package com.rennevio.multiworlds.data.item.constraint

import com.badlogic.gdx.utils.JsonValue

import java.util.ArrayList

fun createConstraint(json: JsonValue): Constraint {
    if (json.isArray) {
        val constraints = ArrayList<Constraint>()
        for (constraintJson in json)
            constraints.add(createConstraint(constraintJson))
        return AllConstraint(constraints)
    }
    // This runs after the array case, so an array is never read as "either".
    if (json.has("either")) {
        val constraints = ArrayList<Constraint>()
        for (constraintJson in json["either"])
            constraints.add(createConstraint(constraintJson))
        return EitherConstraint(constraints)
    }
    return BlockConstraint(json)
}
