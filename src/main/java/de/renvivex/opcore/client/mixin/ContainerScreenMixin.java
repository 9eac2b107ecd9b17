/*
 * Extends every class_465 container screen with the mod's themed layout, panels and click
 * handling. Layout is set at the start of init, and labels are replaced or hidden per theme.
 * Panels draw after the background for class_490 and after the full render for other screens, so
 * each panel runs once per frame. Mouse press, drag and release pass through a chain of helpers
 * where the first to claim the event ends it. Slot clicks are filtered for MarktDump, SlotLock and
 * EcHub. The Geo accessors expose the window rectangle to SettingsButton.
 */
package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.BankPanel;
import de.renvivex.opcore.client.ContainerTools;
import de.renvivex.opcore.client.ContainerValuePanel;
import de.renvivex.opcore.client.Diag;
import de.renvivex.opcore.client.EcHub;
import de.renvivex.opcore.client.InvShortcuts;
import de.renvivex.opcore.client.InventoryTheme;
import de.renvivex.opcore.client.MarktDump;
import de.renvivex.opcore.client.RarityHighlighter;
import de.renvivex.opcore.client.SettingsButton;
import de.renvivex.opcore.client.SlotLock;
import de.renvivex.opcore.client.SpeedPanel;
import de.renvivex.opcore.client.VillagerAutoTrade;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

@Environment(EnvType.CLIENT)
@Mixin(net.minecraft.class_465.class)
public abstract class ContainerScreenMixin implements SettingsButton.Geo {

  private static final boolean DEBUG = false;

  /**
   * Window left x, top y, width and height, as read by the space log and the Geo accessors.
   */
  @Shadow protected int field_2776;
  @Shadow protected int field_2800;
  @Shadow protected int field_2792;
  @Shadow protected int field_2779;
  @Shadow
  protected abstract void method_2383(net.minecraft.class_1735 slot, int slotId, int button,
      net.minecraft.class_1713 actionType);
  /**
   * Slot under the mouse.
   */
  @Shadow protected net.minecraft.class_1735 field_2787;
  /**
   * Slot most recently quick-moved (or skipped) during a shift-drag, so the same slot is not moved
   * twice.
   */
  @org.spongepowered.asm.mixin.Unique private net.minecraft.class_1735 opcore$lastShiftSlot;
  /**
   * Time of the last shift-drag quick-move, used for the 45 ms throttle.
   */
  @org.spongepowered.asm.mixin.Unique private long opcore$lastShiftAt;
  /**
   * Title x and y (used to draw the title), then the inventory label x and y.
   */
  @Shadow protected int field_25267;
  @Shadow protected int field_25268;
  @Shadow protected int field_25269;
  @Shadow protected int field_25270;

  /**
   * After the background draws, rarity marks go on every container screen; class_490 also gets its
   * panels here, underneath its items.
   */
  @Inject(method = "method_25420", at = @At("RETURN"), require = 0)
  private void opcore$drawRarity(net.minecraft.class_332 graphics, int mouseX, int mouseY,
      float tickDelta, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    RarityHighlighter.render(graphics, (net.minecraft.class_465<?>) (Object) this,
        field_2776, field_2800);
    if ((Object) this instanceof net.minecraft.class_490) {
      ContainerValuePanel.render(graphics, (net.minecraft.class_465<?>) (Object) this,
          field_2776, field_2800);
      ContainerTools.drawLate(graphics, (net.minecraft.class_465<?>) (Object) this,
          field_2776, field_2800, field_2792, mouseX, mouseY);
      SpeedPanel.render(graphics, (net.minecraft.class_465<?>) (Object) this,
          field_2776, field_2800, mouseX, mouseY);
    }
  }

  /**
   * For all other screens the panels are drawn after the full render, on top; class_490 returns
   * early because it drew them above.
   */
  @Inject(method = "method_25394", at = @At("RETURN"), require = 0)
  private void opcore$drawContainerValue(net.minecraft.class_332 graphics, int mouseX, int mouseY,
      float tickDelta, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    if ((Object) this instanceof net.minecraft.class_490) return;
    ContainerValuePanel.render(graphics, (net.minecraft.class_465<?>) (Object) this,
        field_2776, field_2800);
    ContainerTools.drawLate(graphics, (net.minecraft.class_465<?>) (Object) this,
        field_2776, field_2800, field_2792, mouseX, mouseY);
    VillagerAutoTrade.drawMarks(graphics, (net.minecraft.class_465<?>) (Object) this);
    // BankPanel reads the hovered slot from this static before rendering.
    BankPanel.hovered = field_2787;
    BankPanel.render(graphics, (net.minecraft.class_465<?>) (Object) this,
        field_2776, field_2800, mouseX, mouseY);
  }

  /**
   * Runs at the start of init, before vanilla places slots and widgets, so the sizes set here are
   * the ones vanilla uses.
   */
  @Inject(method = "method_25426", at = @At("HEAD"), require = 0)
  private void opcore$layout(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    net.minecraft.class_465<?> self = (net.minecraft.class_465<?>) (Object) this;
    // In vanilla mode only class_490 moves its title x to 97; every other screen keeps its
    // defaults.
    if (InventoryTheme.useVanilla()) {
      if ((Object) this instanceof net.minecraft.class_490) {
        field_25267 = 97;
        InventoryTheme.layout(self);
      }
      return;
    }
    if ((Object) this instanceof net.minecraft.class_490) {
      // An x of -4000 draws the title far off-screen; the window becomes 192 by 172.
      field_25267 = -4000;
      field_2792 = 192;
      field_2779 = 172;
      InventoryTheme.layout(self);
    } else if ((Object) this instanceof net.minecraft.class_476) {
      int chestRows = InventoryTheme.chestRows(self);
      // A result of 0 rows leaves the chest with vanilla sizes.
      if (chestRows == 0) return;
      field_2792 = 192;
      field_2779 = InventoryTheme.chestH(chestRows);
      InventoryTheme.layoutChest(self);
      // Title at (14, -15), above the window, and inventory label at x 14 with a height that
      // depends on the row count.
      field_25267 = 14;
      field_25268 = -15;
      field_25269 = 14;
      field_25270 = InventoryTheme.chestInvLabelY(chestRows);
    }
  }

  @Inject(method = "method_2388", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$noChestLabels(net.minecraft.class_332 graphics, int mouseX, int mouseY,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    net.minecraft.class_465<?> self = (net.minecraft.class_465<?>) (Object) this;
    // A themed class_490 with at least 46 slots replaces its labels with one centred crafting
    // label.
    if (!InventoryTheme.useVanilla() && (Object) this instanceof net.minecraft.class_490
        && self.method_17577().field_7761.size() >= 46) {
      ci.cancel();
      net.minecraft.class_327 font = net.minecraft.class_310.method_1551().field_1772;
      net.minecraft.class_2561 title =
          net.minecraft.class_2561.method_43471("container.crafting");
      // Centres the label in a 49-pixel span starting at x 94; for example, a width of 33 gives 94
      // + 8 = 102.
      graphics.method_51439(font, title,
          94 + (49 - font.method_27525(title)) / 2, 7, InventoryTheme.craftLabelRgbLive(), false);
      return;
    }
    // Themed generic screens keep the title only when InventoryTheme says it has art, and draw it
    // white.
    if (InventoryTheme.isGenericThemed(self)) {
      ci.cancel();
      if (InventoryTheme.hasArtTitle(self)) {
        graphics.method_51439(net.minecraft.class_310.method_1551().field_1772, self.method_25440(),
            field_25267, field_25268, 0xFFFFFFFF, false);
      }
      if (self.method_17577() instanceof net.minecraft.class_1728) {
        net.minecraft.class_2561 ang = net.minecraft.class_2561.method_43471("merchant.trades");
        // Centres "merchant.trades" on x 55; for example, a width of 40 starts at 35.
        graphics.method_51439(net.minecraft.class_310.method_1551().field_1772, ang,
            55 - net.minecraft.class_310.method_1551().field_1772.method_27525(ang) / 2, 6,
            0xFFFFFFFF, false);
      }
      return;
    }
    // Chest labels are always suppressed; only a chest with 0 rows (unthemed) redraws its title in
    // the server-title colour.
    if (!InventoryTheme.isChestScreen(self)) return;
    ci.cancel();
    if (InventoryTheme.chestRows(self) == 0) {
      graphics.method_51439(net.minecraft.class_310.method_1551().field_1772, self.method_25440(),
          field_25267, field_25268, InventoryTheme.serverTitleRgb(), false);
    }
  }

  @Inject(method = "method_25394", at = @At("HEAD"), require = 0)
  private void opcore$relayout(net.minecraft.class_332 g, int mx, int my, float dt,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    if ((Object) this instanceof net.minecraft.class_490) {
      // Called on every frame so that a layout reset by other code is restored before drawing.
      InventoryTheme.relayoutIfReset((net.minecraft.class_465<?>) (Object) this);
    }
  }

  @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$hubClick(net.minecraft.class_11909 event, boolean doubleClick,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
    // Helpers are asked in a fixed order and the first to claim the press ends it; the auto-trade
    // check runs even before modifiers are recorded.
    if (VillagerAutoTrade.onClick((net.minecraft.class_465<?>) (Object) this, event)) {
      cir.setReturnValue(true); return;
    }
    // Stores the ctrl state at press time for the later slot-click hook.
    SlotLock.ctrl = event.method_74240();
    // A shift+left press marks the slot it started on, so the following shift-drag does not move
    // that slot again.
    opcore$lastShiftSlot = (event.method_74245() == 0 && event.method_74239())
        ? field_2787 : null;
    if ((Object) this instanceof net.minecraft.class_490 && InvShortcuts.onClick(event)) {
      cir.setReturnValue(true); return;
    }
    if (SettingsButton.onClick(event)) { cir.setReturnValue(true); return; }
    if (ContainerTools.onClick((net.minecraft.class_465<?>) (Object) this,
        field_2776, field_2800, field_2792, event)) { cir.setReturnValue(true); return; }
    if ((Object) this instanceof net.minecraft.class_490 && EcHub.onClick(event)) {
      cir.setReturnValue(true);
    }
  }

  // Logs the free screen space around the container window.
  @Inject(method = "method_25426", at = @At("TAIL"), require = 0)
  private void opcore$reiSpace(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    try {
      net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
      int sw = mc.method_22683().method_4486();
      int sh = mc.method_22683().method_4502();
      String name = getClass().getSimpleName();
      // Free space on each side is derived from the GUI size; for example, width 480, x 144 and
      // window width 192 give 480 - 144 - 192 = 144 on the right.
      Diag.log("rei-space-" + name, 3,
          "REI-Platz: " + name + " | GUI " + sw + "x" + sh + " (Skalierung "
              + mc.method_22683().method_4495() + ") | Fenster x=" + field_2776 + " y="
              + field_2800 + " b=" + field_2792 + " h=" + field_2779 + " | frei links="
              + field_2776 + " rechts=" + (sw - field_2776 - field_2792) + " unten="
              + (sh - field_2800 - field_2779));
    } catch (Throwable e) {
    }
  }

  /**
   * Menus other than class_1707 always count; a class_1707 counts only if its title is a
   * translatable key starting with "container.", such as "container.chest", and not a literal
   * title set by the server.
   */
  private boolean opcore$realContainer() {
    net.minecraft.class_465<?> self = (net.minecraft.class_465<?>) (Object) this;
    if (!(self.method_17577() instanceof net.minecraft.class_1707)) {
      return true;
    }
    return self.method_25440().method_10851() instanceof net.minecraft.class_2588 tc
        && tc.method_11022().startsWith("container.");
  }

  @Inject(method = "method_25403", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$hubDrag(net.minecraft.class_11909 event, double dx, double dy,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
    // Shift-drag quick-moves every slot the cursor passes over.
    if (event.method_74245() == 0 && event.method_74239()
        && net.minecraft.class_310.method_1551().field_1755 == (Object) this
        && opcore$realContainer()) {
      // Moves only a new slot that has an item, and only while nothing is held on the cursor.
      net.minecraft.class_1735 hs = field_2787;
      if (hs != null && hs != opcore$lastShiftSlot && hs.method_7681()
          && ((net.minecraft.class_465<?>) (Object) this).method_17577().method_34255().method_7960()) {
        long now = System.currentTimeMillis();
        // Drag events under 45 ms after the last move are dropped without marking the slot, so
        // that slot is tried again on the next event.
        if (now - opcore$lastShiftAt < 45L) return;
        opcore$lastShiftAt = now;
        opcore$lastShiftSlot = hs;
        // Issues a vanilla quick-move click (field_7794) with button 0 on the slot's own index.
        method_2383(hs, hs.field_7874, 0, net.minecraft.class_1713.field_7794);
      } else if (hs != null) {
        // Empty slots, or moves blocked by a held cursor stack, are still marked so the check is
        // not repeated.
        opcore$lastShiftSlot = hs;
      }
    }
    if ((Object) this instanceof net.minecraft.class_490 && InvShortcuts.onDrag(event)) {
      cir.setReturnValue(true); return;
    }
    if ((Object) this instanceof net.minecraft.class_490 && EcHub.onDrag(event)) {
      cir.setReturnValue(true);
    }
  }

  @Inject(method = "method_25406", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$hubRelease(net.minecraft.class_11909 event,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
    // Releasing always ends any shift-drag sequence.
    opcore$lastShiftSlot = null;
    if ((Object) this instanceof net.minecraft.class_490 && event.method_74245() == 0
        && EcHub.wantsDrop(field_2787, event.comp_4798(), event.comp_4799())) {
      // Lets EcHub's drop apply as a normal left pickup click on the hovered slot before EcHub
      // finishes its release.
      method_2383(field_2787, field_2787.field_7874, 0, net.minecraft.class_1713.field_7790);
      EcHub.onRelease();
      cir.setReturnValue(true); return;
    }
    if ((Object) this instanceof net.minecraft.class_490 && InvShortcuts.onRelease()) {
      cir.setReturnValue(true); return;
    }
    if ((Object) this instanceof net.minecraft.class_490 && EcHub.onRelease()) {
      cir.setReturnValue(true);
    }
  }

  @Inject(method = "method_2383", at = @At("HEAD"), cancellable = true, require = 0)
  private void opcore$hubSlot(net.minecraft.class_1735 slot, int slotId, int button,
      net.minecraft.class_1713 type,
      org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
    // MarktDump sees every slot click, including ones cancelled below.
    MarktDump.onClick(slot, type, button);
    // Ctrl counts if it was held at mouse press or is held now; a lock toggle by SlotLock eats the
    // click.
    if (type == net.minecraft.class_1713.field_7790 && (SlotLock.ctrl || SlotLock.ctrlDown())
        && SlotLock.onCtrlClick(slot)) {
      ci.cancel();
      return;
    }
    // field_7795 clicks on locked slots are always cancelled.
    if (type == net.minecraft.class_1713.field_7795 && SlotLock.isLocked(slot)) {
      ci.cancel();
      return;
    }
    if ((Object) this instanceof net.minecraft.class_490 && EcHub.onSlotClicked(slotId, button, type)) {
      ci.cancel();
    }
  }

  /**
   * Geo accessors return the window rectangle set during layout.
   */
  @Override
  public int opcore$left() {
    return field_2776;
  }

  @Override
  public int opcore$top() {
    return field_2800;
  }

  @Override
  public int opcore$w() {
    return field_2792;
  }

  @Override
  public int opcore$h() {
    return field_2779;
  }
}
