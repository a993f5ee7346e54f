package com.rennevio.multiworlds.message.authentication

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.gui.screens.ConnectionScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * Handles the server's file sync: either a no-download flag alone, or a file version plus
 * name/bytes pairs written to local storage and acknowledged with that version.
 */
class DownloadFileMessage : MessageHandler(MessageID.MSG_DOWNLOAD_FILE) {
    override fun execute(message: Message) {
        // get the game and the current screen
        val game = GameProvider.get()
        val connectionScreen = game.screen

        // flag that indicates that the client does not have to download anything
        val noDownload = message.readByte()

        // When the flag is 1 nothing more is read; the screen is flagged only if it is still the
        // ConnectionScreen.
        if (noDownload == 1.toByte()) {
            // set the downloadedFiles flag to true
            if(connectionScreen is ConnectionScreen){
                connectionScreen.downloadedFiles = true
            }

            return
        }

        // read the file version
        val fileVersion = message.readInt()



        // get the number of files
        val numberOfFiles = message.readInt()

        // loop through all the files
        for(i in 1 .. numberOfFiles){
            // get the file name
            val fileName = message.readString()

            // get the file data
            val bytes = message.readBytes()

            // skip files that would end up outside the local storage folder
            if (!isInsideLocalStorage(fileName)) {
                // The skipped file's name and bytes were already read, so later entries stay
                // aligned. A count of zero or less writes nothing.
                continue
            }

            // write the bytes to the file
            Gdx.files.local(fileName).writeBytes(bytes, false)
        }

        // get the game assets
        val gameAssets = game.assets!!

        // update and save the file version to settings
        gameAssets.settings.fileVersion = fileVersion
        // The version is saved only after every accepted file is written.
        gameAssets.settings.writeSettingsToJsonFile()

        // respond with the new file version
        val msg = Message(MessageID.MSG_DOWNLOAD_FILE)
        msg.writeInt(fileVersion)
        game.client?.send(msg)
    }

    private fun isInsideLocalStorage(fileName: String): Boolean {
        // Both paths are made canonical so "../" segments and symlinks are resolved before
        // comparing.
        val base = Gdx.files.local("").file().canonicalFile.toPath()
        val target = Gdx.files.local(fileName).file().canonicalFile.toPath()
        // The storage folder itself is rejected, since writing bytes needs a file inside it.
        return target.startsWith(base) && target != base
    }
}
