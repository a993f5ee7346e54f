/*
 * TileData node that adds nothing to the base class and is built directly from its JSON.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.utils.JsonValue

class EmptyTileData(json: JsonValue) : TileData(json)
