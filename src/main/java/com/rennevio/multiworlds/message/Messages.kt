/*
 * Registers the game's message handlers with the MessageManager obtained for a given Events
 * instance. loadAll is the only entry point. It builds one new instance of each handler class and
 * adds it to that manager. Each handler shown in full here is a MessageHandler subclass built with
 * its own MessageID constant, and its execute method reads the payload fields in a fixed order.
 * Handlers in this package, such as PlaySoundMessage, need no import. The rest come from the
 * authentication, block, chat, entity, item, player, shop, ui and world subpackages.
 */
package com.rennevio.multiworlds.message

import com.rennevio.multiworlds.message.authentication.DownloadFileMessage
import com.rennevio.multiworlds.message.authentication.ItemDataMessage
import com.rennevio.multiworlds.message.authentication.LoginMessage
import com.rennevio.multiworlds.message.authentication.LoginRejectMessage
import com.rennevio.multiworlds.message.authentication.RegisterMessage
import com.rennevio.multiworlds.message.authentication.RegisterRejectMessage
import com.rennevio.multiworlds.message.block.BlockInteractionMessage
import com.rennevio.multiworlds.message.block.BlocksChangeMessage
import com.rennevio.multiworlds.message.block.CheckpointMessage
import com.rennevio.multiworlds.message.block.CloseDoorMessage
import com.rennevio.multiworlds.message.block.EditBlockGuiMessage
import com.rennevio.multiworlds.message.block.OpenDoorMessage
import com.rennevio.multiworlds.message.block.PlaceBlockMessage
import com.rennevio.multiworlds.message.block.RemoveCrackMessage
import com.rennevio.multiworlds.message.block.UseItemMessage
import com.rennevio.multiworlds.message.chat.ChatMessage
import com.rennevio.multiworlds.message.chat.PopUpMessage
import com.rennevio.multiworlds.message.chat.ServerChatMessage
import com.rennevio.multiworlds.message.entity.DespawnEntityMessage
import com.rennevio.multiworlds.message.entity.EntityDamageMessage
import com.rennevio.multiworlds.message.entity.EntityPositionMessage
import com.rennevio.multiworlds.message.entity.SpawnEntityMessage
import com.rennevio.multiworlds.message.item.AddItemMessage
import com.rennevio.multiworlds.message.item.AddManaMessage
import com.rennevio.multiworlds.message.item.CreateItemMessage
import com.rennevio.multiworlds.message.item.DestroyItemMessage
import com.rennevio.multiworlds.message.item.DropGemMessage
import com.rennevio.multiworlds.message.item.PickUpGemMessage
import com.rennevio.multiworlds.message.item.PickUpItemMessage
import com.rennevio.multiworlds.message.item.RemoveItemMessage
import com.rennevio.multiworlds.message.item.UnlockRecipeMessage
import com.rennevio.multiworlds.message.player.AddStatusEffectMessage
import com.rennevio.multiworlds.message.player.AttackPlayerMessage
import com.rennevio.multiworlds.message.player.ChangeSkinColorMessage
import com.rennevio.multiworlds.message.player.DieMessage
import com.rennevio.multiworlds.message.player.EmoteMessage
import com.rennevio.multiworlds.message.player.IncreaseInventoryMessage
import com.rennevio.multiworlds.message.player.PlayerJoinMessage
import com.rennevio.multiworlds.message.player.PlayerLeaveMessage
import com.rennevio.multiworlds.message.player.PositionMessage
import com.rennevio.multiworlds.message.player.RemoveStatusEffectMessage
import com.rennevio.multiworlds.message.player.SwitchClothingMessage
import com.rennevio.multiworlds.message.player.TeleportMessage
import com.rennevio.multiworlds.message.shop.ShopItemsMessage
import com.rennevio.multiworlds.message.ui.CloseUiMessage
import com.rennevio.multiworlds.message.ui.NewQuestMessage
import com.rennevio.multiworlds.message.ui.NoNewQuestMessage
import com.rennevio.multiworlds.message.ui.NoRewardMessage
import com.rennevio.multiworlds.message.ui.OpenUiMessage
import com.rennevio.multiworlds.message.ui.RewardMessage
import com.rennevio.multiworlds.message.ui.UiInventoryMessage
import com.rennevio.multiworlds.message.world.JoinWorldMessage
import com.rennevio.multiworlds.message.world.LeaveWorldMessage
import com.rennevio.multiworlds.message.world.WorldMessage
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.MessageManager

import kotlin.jvm.JvmStatic

/**
 * Declared as a Kotlin object, so the registry is a singleton. It holds no fields and only
 * forwards handler instances to the MessageManager.
 */
object Messages {

    /**
     * JvmStatic exposes loadAll as a real static method, so Java callers can write
     * Messages.loadAll(events) without going through INSTANCE. Each call creates fresh handler
     * instances and adds them again.
     */
    @JvmStatic
    fun loadAll(events: Events) {

        // The manager is looked up from the events argument, so every handler below goes to
        // whichever manager get returns for that Events instance.
        MessageManager.get(events).also {

            it.addHandler(PositionMessage())
            it.addHandler(WorldMessage())
            // EventAcceptMessage is registered with the rest at load time, but it does nothing
            // until the game's screen is a GameScreen.
            it.addHandler(EventAcceptMessage())

            it.addHandler(CreateItemMessage())
            it.addHandler(PickUpItemMessage())
            it.addHandler(DropGemMessage())
            it.addHandler(PickUpGemMessage())

            // The login and register handlers come from the authentication package, as do
            // ItemDataMessage and DownloadFileMessage further down.
            it.addHandler(LoginRejectMessage())
            it.addHandler(LoginMessage())
            it.addHandler(ChatMessage())
            it.addHandler(RegisterMessage())
            it.addHandler(RegisterRejectMessage())

            it.addHandler(PlayerJoinMessage())
            it.addHandler(PlayerLeaveMessage())
            it.addHandler(LeaveWorldMessage())
            it.addHandler(RemoveCrackMessage())
            it.addHandler(ServerChatMessage())

            it.addHandler(AddItemMessage())
            it.addHandler(TeleportMessage())

            it.addHandler(JoinWorldMessage())
            it.addHandler(ItemDataMessage())
            it.addHandler(DownloadFileMessage())

            it.addHandler(EditBlockGuiMessage())
            it.addHandler(BlockInteractionMessage())
            it.addHandler(BlocksChangeMessage())
            it.addHandler(UseItemMessage())
            it.addHandler(ShopItemsMessage())

            // The entity handlers are split across two blank-line groups: despawn and damage sit
            // with the door and checkpoint handlers. So the grouping here does not follow package
            // boundaries.
            it.addHandler(SpawnEntityMessage())
            it.addHandler(EntityPositionMessage())

            it.addHandler(CloseDoorMessage())
            it.addHandler(OpenDoorMessage())
            it.addHandler(CheckpointMessage())
            it.addHandler(DespawnEntityMessage())
            it.addHandler(EntityDamageMessage())

            it.addHandler(PlaceBlockMessage())
            it.addHandler(AttackPlayerMessage())
            it.addHandler(DieMessage())

            it.addHandler(OpenUiMessage())
            it.addHandler(CloseUiMessage())
            it.addHandler(DestroyItemMessage())

            it.addHandler(SwitchClothingMessage())
            it.addHandler(IncreaseInventoryMessage())
            it.addHandler(UiInventoryMessage())
            it.addHandler(RemoveItemMessage())

            it.addHandler(PopUpMessage())
            it.addHandler(AddStatusEffectMessage())
            it.addHandler(RemoveStatusEffectMessage())

            it.addHandler(ChangeSkinColorMessage())
            it.addHandler(AddManaMessage())
            it.addHandler(UnlockRecipeMessage())
            // PlaySoundMessage reads a short sound ID followed by volume, x, y and radius floats.
            // It plays without falloff only when x, y and radius are all exactly zero.
            it.addHandler(PlaySoundMessage())

            it.addHandler(NewQuestMessage())
            it.addHandler(NoNewQuestMessage())

            // CreateParticleMessage reads a short particle ID, then x and y floats, and hands them
            // to the world's particle manager.
            it.addHandler(CreateParticleMessage())
            it.addHandler(RewardMessage())
            it.addHandler(NoRewardMessage())
            it.addHandler(EmoteMessage())
        }
    }
}
