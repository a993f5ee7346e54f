/*
 * A Provider stack whose pushed values are RenneVio game instances.
 */
package com.rennevio.multiworlds.util.provider

import com.rennevio.multiworlds.RenneVio

object GameProvider : Provider<RenneVio>()
