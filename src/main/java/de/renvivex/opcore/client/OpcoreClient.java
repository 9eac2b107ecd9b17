/*
 * Client entry point. It loads the config, registers each feature module's hooks, adds a tooltip
 * component factory and the /opcore client command, and installs an end-of-tick handler. The
 * command only sets openSettings, and the tick handler opens the settings screen on a later tick
 * once client.field_1755 is null. The same handler applies two one-time REI settings after
 * client.field_1724 is set, if REI is loaded, and stores their done-flags through
 * OpcoreConfig.save().
 */
package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;
import de.renvivex.opcore.OpcoreTooltip;
import de.renvivex.opcore.client.rei.ReiBridge;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class OpcoreClient implements ClientModInitializer {

    // Wird von /opcore gesetzt; der Tick-Handler oeffnet dann die Einstellungen.
    private static volatile boolean openSettings = false;

    @Override
    public void onInitializeClient() {
        OpcoreConfig.load();
        OpcoreTooltip.register();
        ShardkursCommand.register();

        ContainerValue.registerTooltip();
        ContainerValuePanel.registerScroll();
        BankPanel.register();
        BankSync.register();
        PerfWatch.register();
        DropHiderCompat.register();
        VillagerAutoTrade.register();
        ReiAutoFit.register();
        MarktDump.register();
        MarktIndex.register();
        MarktApi.register();
        MarktNavigator.register();
        Warnings.register();
        JobTracker.register();
        RtpMenu.register();
        WorldCommands.register();
        CommandGuard.register();
        SearchGui.register();
        MarketRecent.register();
        AhShortcuts.register();
        ChatColorPreview.register();
        UiRestyle.register();
        AhNavigator.register();
        AmountShortcuts.register();
        ItemDb.register();
        ItemUpload.register();
        MarketOrders.register();
        Diag.register();
        EcHub.register();
        ContainerTools.register();
        InventoryHud.register();
        SwList.register();
        HomeList.register();
        DailyReminder.register();
        JobStats.register();
        TimerHud.register();
        AutoRefill.register();
        SettingsButton.register();
        KeyPersist.register();
        ForeignSearch.register();
        AhWatch.register();
        UpdateCheck.register();

        // Slot-Tooltip-Komponente
        TooltipComponentCallback.EVENT.register(d ->
                d instanceof SlotTooltip.Data data ? new SlotTooltip.Component(data) : null);

        // /opcore -> oeffnet das Einstellungs-Menue; /opcore itemdb status -> ItemDb-Status
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Bare /opcore only sets the flag and returns 1; /opcore itemdb status prints ItemDb's
            // status to the command source.
            dispatcher.register(ClientCommandManager.literal("opcore")
                    .executes(ctx -> { openSettings = true; return 1; })
                    .then(ClientCommandManager.literal("itemdb")
                            .then(ClientCommandManager.literal("status")
                                    .executes(ctx -> { ItemDb.printStatus(ctx.getSource()); return 1; }))));
        });

        // Tick: REI-Einstellungen einmalig nach Weltbeitritt setzen,
        // dann ggf. den Settings-Screen fuer /opcore oeffnen.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each one-time step sets its flag before calling ReiBridge, so it is tried once even
            // when the call reports false.
            if (!OpcoreConfig.reiHotkeyApplied && client.field_1724 != null
                    && FabricLoader.getInstance().isModLoaded("roughlyenoughitems")) {
                OpcoreConfig.reiHotkeyApplied = true;
                if (ReiBridge.applyHideHotkey())
                    Opcore.LOGGER.info("[OPCore] REI: Hotkey Anzeigen/Verstecken auf Strg+O gesetzt");
                OpcoreConfig.save();
            }
            if (!OpcoreConfig.reiHiddenApplied && client.field_1724 != null
                    && FabricLoader.getInstance().isModLoaded("roughlyenoughitems")) {
                // Einmalig: REI-Liste standardmaessig verstecken.
                OpcoreConfig.reiHiddenApplied = true;
                if (ReiBridge.hideOverlay())
                    Opcore.LOGGER.info("[OPCore] REI: Liste standardmaessig versteckt (Strg+O zum Anzeigen)");
                OpcoreConfig.save();
            }
            // The flag stays set until a tick finds client.field_1755 null; the screen then opens
            // with a null parent.
            if (openSettings && client.field_1755 == null) {
                openSettings = false;
                client.method_1507(new OpcoreSettingsScreen(null));
            }
        });
    }
}
