/*
 * Renders another named definition's tile tree with the caller's state. The name is resolved once
 * at construction, so that definition must already be loaded, and a missing one throws there.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.data.update.UpdateData
import com.rennevio.multiworlds.util.MySpriteBatch

class IncludeTileData(json: JsonValue) : TileData(json) {

    private val include: TileData

    init {
        include =
            UpdateData[json.getString("include")]!!.tileData
    }

    override fun renderInternal(batch: MySpriteBatch, state: TileDataState) {
        include.render(batch, state)
    }

}
