/*
 * Runs the player hero. Each updateState call reads GameCanvas.keys, moves the hero against
 * TileMap tiles and steps a state machine whose attack combo runs through states 13–17. paintRole
 * draws the row for the current state, advances frames and sets animFinished, which the next
 * updateState uses to leave one-shot states. Inventory counts live in the static items array,
 * indexed like itemNames; addItem, removeItem and applyItemEffect change counts and stats, then
 * save through saveItems. Each save and load pair writes and reads record 1 as a header string
 * plus fields in a fixed order, so both sides must match.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Much of the hero's data is static (state, frameIndex, skillIndex, items, both animators,
 * protectTimer, levelStats, the float-text queue), so every PlayerCharacter instance shares it,
 * and each new instance reassigns the animators.
 */
final class PlayerCharacter extends Entity {

    /**
     * Written by saveStats and restored by loadStats.
     */
    public boolean autoSaveEnabled = false;
    /**
     * Decremented once per death in paintRole, never below 0, and persisted by saveStats.
     */
    public int lives = 9; // số mạng người chơi
    /**
     * Static, so each constructor call replaces it for all instances; it drives states 0–12, which
     * draw from roleImageA.
     */
    private static AnimatedTileSprite normalAnimator; // đối tượng dùng để dựng hoạt ảnh nhận vật chạy qua các file .png có kết hợp file định nghĩa .dat
    /**
     * Drives states 13–17, the attack combo, drawn from roleImageB; setState switches between the
     * two animators at 13.
     */
    private static AnimatedTileSprite skillAnimator; // đối tượng để dựng hoạt hạn nhận vật khi sử dụng skill
    public boolean dead ;// kiển tra nhận vật có chết chưa
    private AnimatedTileSprite currentAnimator; // trạng thái ảnh nhận lấy hiện tại(đang sử dụng
    /**
     * Pixels moved per updateState call, and also the look-ahead distance for the tile check
     * before a move.
     */
    private int moveSpeed = 10; // tốc độ di chuyển pixel trên mỗi phim
    /**
     * Reset to 0 by setState and advanced in paintRole only when drawGraphics is true and
     * waitFrames reports the frame as due.
     */
    private static int frameIndex; // số thự thự khung hình hiện tại của hoạt ảnh
    /**
     * Static state id 0–17, written only through setState in this class; the switches in
     * updateState, setState and paintRole all key off it.
     */
    public static int state;// trạng thái nhân vật hiện tại
    /**
     * Set by paintRole when the row reaches its last frame and cleared by setState. updateState
     * reads it to leave one-shot states, so those states only advance while paintRole keeps
     * running.
     */
    public boolean animFinished;// người checjk hoạt ảnh đã kết thúc chưa
    /**
     * paintRole rewrites this per state on each call, before its last-frame check, so a value set
     * in updateState only holds until the next paint.
     */
    private boolean loopAnimation = true; // nếu true, hoạt ảnh sẽ lặp
    private int animRow = 0; // biến lưu trữ số hàng cho hoạt ảnh
    /**
     * Values 0–3 count attack presses buffered during the combo, capped at 3; 1001 marks a
     * finisher request, which is why the checks use >= 1000 to tell the two apart.
     */
    private int chargeLevel; // cấp sạc hiện tại
    private int idleCounter = 0;
    /**
     * When true, getInputDirection returns 0, so the hero cannot walk; the hurt, fall, airborne
     * and get-up states set it.
     */
    private boolean inputBlocked;// biến trạng thái để tắt nhận đầu vào tạm thời
    /**
     * Sheet for states below 13; roleImageB serves the combo states. If createImage throws, both
     * fields keep their earlier values.
     */
    private Image roleImageA;// hoajt ảnh A
    private Image roleImageB = null;// hoajt ảnh B
    /**
     * Definition files the constructor loads for the normal and the combo animator, in that order.
     */
    private String roleDataPathA = "/role_0.dat";
    private String roleDataPathB = "/role_1.dat";
    private AnimationData spriteData; // dữ liệu hoạt ảnh đọc từ file .dat
    /**
     * Zeroed by reset and on recovery from a hurt state; nextTick increments it and returns the
     * new value.
     */
    protected int tickCount = 0; // bộ đếm tick
    /**
     * Counts down by one per updateState; the hurt effect in paintRole only spawns while it is 0.
     */
    protected int cooldown = 0;
    public int hitCount = 0; // bộ đếm, về 0 khi recoverTimer hết
    public int recoverTimer = 0;
    /**
     * Example: rest() sets recoverTimer to 200, which drops by one only on ticks where
     * GameCanvas.menuTick equals 30; hitCount is cleared on the first such tick that finds the
     * timer already at 0.
     */
    public int recoverLimit = 200; // giá trị nạp lại cho recoverTimer
    public int gems = 0; // số nguyên bảo của nhân vật
    /**
     * Static index of the selected charm, 0–3. Key 11 cycles it up to maxSkillIndex, and
     * canUseCharm and drawSkillEffect read it.
     */
    public static int skillIndex = 0; // chỉ số của kỹ năng hiện tại
    /**
     * Highest charm index the player may cycle to. saveItems persists it, and it limits which
     * skillname images drawSkillEffect loads.
     */
    public int maxSkillIndex = 0; // chỉ số tối đạ cho kỹ năng
    /**
     * loadLevelStats fills these from levelStats[level]; applyStatChange caps hp and mp at their
     * maxima.
     */
    public int hp, mp, maxHp, maxMp; // máu và nội lực hiện tại và tối đa
    /**
     * Set while falling, getting up or casting; cleared in the guard state and when the cast
     * release animation ends.
     */
    public boolean busy; // đang bận (ngã, tung chiêu)
    /**
     * Recomputed on every updateState for states 13–17 as a share of the level's attack; other
     * states leave the last value in place.
     */
    public int skillDamage; // sát thương của đòn đánh hiện tại
    public boolean invulnerable; // bất tử, chỉ được đọc

    // ======================== DANH SÁCH VẬT PHẨM & THUỘC TÍNH ======================== //

    // số lượng đang có của mỗi vật phẩm, theo chỉ số trong itemNames
    public static byte[] items = new byte[22];

    // giới hạn có thể mang tối đa trong 1 lần (-1 là không giới hạn)
    public static final int[] itemLimits = {5, -1, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, -1, 9};

    /**
     * One entry per item index, in the same order as itemNames; entries 1 and 10 hold -1.
     */
    public static final int[] itemValues = {120, -1, 20, 60, 85, 120, 10, 30, 60, 90, -1, 50, 65, 80, 100, 170, 150, 600, 1000, 200, 190, 190};

    // tên của mỗi vật phẩm tương ứng
    public static final String[] itemNames = {
        "Tuyệt Thế Hảo Kiếm",        // 0
        "Kim Tiền",                  // 1
        "Trái Táo",                  // 2
        "Đùi Gà",                    // 3
        "Kim Sang Thuốc",           // 4
        "Cửu Chuyển Kim Đan",        // 5
        "Mãnh Hổ Máu",              // 6
        "Kỳ Lân Máu",               // 7
        "Tử Phượng Máu",            // 8
        "Thanh Long Máu",           // 9
        "Hồn",                       // 10
        "Vân Bảo Châu",              // 11
        "Sương Bảo Châu",           // 12
        "Giấy Bảo Châu",            // 13
        "Quỷ Bảo Châu",             // 14
        "Hoạt Huyết Đan",            // 15
        "Thanh Thần Lộ",            // 16
        "Hoàn Hồn Dịch",            // 17
        "Ngọc Con Bướm",            // 18
        "Long Nguyên Đan",          // 19
        "Máu Bồ Đề",               // 20
        "Phong Vân Đại Lễ Túi",      // 21
    };

    // hàm thêm dòng chữ nổi trên đầu nhân vật (tên, giá trị, màu)
    public static void addFloatText(String name, String value, String color) {
        // Each entry takes three consecutive Vector slots, which paintRole reads back in steps of
        // three, so the order of these three calls must not change.
        floatTexts.addElement(name);  // tên vật phẩm (vdụ: vân bảo châu)
        floatTexts.addElement(value);  // giá trị hiển thị, "-1" là chỉ hiện tên
        floatTexts.addElement(color);   // màu text (hồng, vàng ,..)
    }

    // hàm resetState lại toàn bọ trạng thái của nhận vật, bao gồm các hiệu ứng phụ
    public final void reset() {
        // Clears pending floating texts. Setting canCast to true re-enables charms after charm 2
        // or 3 has turned casting off.
        floatTexts.removeAllElements();
        chargeLevel = 0;
        tickCount = 0;
        cooldown = 0;
        skillActive = false;
        canCast = true;
    }

    // hàm thêm vật phẩm vào Item vật phẩm của người nhận lấy
    public final boolean addItem(int value, int itemvl) {
        // kiểm tra số lượng tối đạ hiện có của vật phẩm
        if (itemLimits[value] != -1 && items[value] + itemvl <= itemLimits[value]) {
            // nếu hợp lệ sẽ thêm vào mục phẩm của nhận vật
            items[value] = (byte) (items[value] + itemvl);

            // gọi hàm áp dụng hiệu lực của vật phẩm vào người chơi
            if (value == 0 || value == 1 || value == 10 || value == 15 || value == 16 || value == 17 || value == 18 || value == 19) {
                // Only some items act on pick-up. Items 15, 16 and 19 then remove themselves
                // through applyItemEffect, so they are consumed at once, while 0, 17 and 18 stay
                // in the inventory.
                applyItemEffect(value, itemvl);
            }

            // lưu lại vật phẩm (trừ hồn)
            if (value != 10) {
                // Soul (10) pickups change the count in memory only; because saveItems writes the
                // whole array, the count reaches storage with the next save of any other item.
                saveItems(GameCanvas.store);
            }

            return true;
        } else if (itemLimits[value] == -1) {
            // nếu vật phẩm không có giới hạn
            if (value == 20 || value == 1) {
                // Unlimited items are never counted in items: gold (1) goes into gems through
                // applyItemEffect, and item 20 raises attack in every level row.
                applyItemEffect(value, itemvl);
            }

            saveItems(GameCanvas.store);
            return true;
        }

        // Example: apples (2) have a limit of 9. With 8 held, addItem(2, 1) stores 9 and returns
        // true, while addItem(2, 2) would need 10 and reaches this false.
        return false; // trả về false nếu thất bại
    }

// xoá vật phẩm khỏi mục phẩm nhận vật
    private boolean removeItem(int value, int itemvl) {
        // Refuses to go below zero: with 1 held, removeItem(x, 2) returns false and changes
        // neither the count nor storage.
        if ((items[value] - itemvl) >= 0) {
            items[value] = (byte) (items[value] - itemvl);
            saveItems(GameCanvas.store);
            return true;
        }

        return false;
    }

    // hàm áp dụng hiệu ứng của vật phẩm lên nhân vật(thêm máu,thêm tiền ...)
    public final void applyItemEffect(int value, int itemvl) {
        // value is the item index and itemvl the quantity. Consumables scale with the quantity and
        // then call removeItem for the same quantity, which only succeeds if that many are held.
        switch (value) {
            case 0: // vũ khí
                // The weapon adds 100 per unit to the attack column of every level row, so the
                // bonus carries across level changes; one unit lifts level 0 attack from 1100 to
                // 1200.
                for (int i = 0; i < levelStats.length; i++) {
                    levelStats[i][2] = levelStats[i][2] + (itemvl * 100);
                }
                break;

            case 1: // kim tiền
                gems += itemvl;
                // The queued text shows as "Nguyên Bảo+n" in yellow above the hero.
                addFloatText("Nguyên Bảo", String.valueOf(itemvl),
                        "Hoàng");
                break;

            case 2: // hồi hp nhẹ
                // percent -1 selects a flat heal: one apple restores 200 HP, capped at maxHp.
                applyStatChange("HP", -1, (itemvl * 200), false);
                addFloatText("Thể Lực", String.valueOf((itemvl * 200)), "Xanh Biếc");
                removeItem(value, itemvl);
                break;

            case 3: // hồi hp vừa
                applyStatChange("HP", -1, (itemvl * 1000), false);
                addFloatText("Thể Lực", String.valueOf((itemvl * 1000)), "Xanh Biếc");
                removeItem(value, itemvl);
                break;

            case 4: // hồi hp mạnh
                applyStatChange("HP", -1, (itemvl * 1500), false);
                addFloatText("Thể Lực", String.valueOf((itemvl * 1500)), "Xanh Biếc");
                removeItem(value, itemvl);
                break;

            case 5: // hồi hp phần trăm
                // percent 100 fills HP to the maximum whatever the amount is; the amount only
                // feeds the number shown.
                applyStatChange("HP", 100, (itemvl * 100), false);
                addFloatText("Thể Lực", String.valueOf((itemvl * 100)), "Xanh Biếc");
                removeItem(value, itemvl);
                break;

            case 6: // hồi mp nhẹ
                applyStatChange("MP", -1, (itemvl * 50), false);
                addFloatText("Tức Giận", String.valueOf((itemvl * 50)), "Lam");
                removeItem(value, itemvl);
                break;

            case 7: // hồi mp vừa
                applyStatChange("MP", -1, (itemvl * 200), false);
                addFloatText("Tức Giận", String.valueOf((itemvl * 200)), "Lam");
                removeItem(value, itemvl);
                break;

            case 8: // hồi mp phần trăm
                // Like case 5, this refills MP to maxMp; itemvl only changes the displayed number.
                applyStatChange("MP", 100, (itemvl * 100), false);
                addFloatText("Tức Giận", String.valueOf((itemvl * 100)), "Lam");
                removeItem(value, itemvl);
                break;

            case 9: // bảo vệ mp 
                // Starts a 300-tick window, counted down by updateState, during which the
                // hard-mode finisher costs no MP.
                protectTimer = 300;
                removeItem(value, itemvl);
                break;

            case 10: // hồn (không làm gì)
                break;

            case 11: // vân bảo châu
                // The charm is added through addItem, so the 9-unit limit applies; the text is
                // queued even when addItem refuses.
                addItem(11, itemvl);
                addFloatText("Bảo Châu", String.valueOf(itemvl), "Hồng");
                break;

            case 12: // sương bảo châu
                addItem(12, itemvl);
                addFloatText("Bảo Châu", String.valueOf(itemvl), "Hồng");
                break;

            case 13: // giấy bảo châu
                addItem(13, itemvl);
                addFloatText("Bảo Châu", String.valueOf(itemvl), "Hồng");
                break;

            case 14: // quỷ bảo châu
                addItem(14, itemvl);
                addFloatText("Bảo Châu", String.valueOf(itemvl), "Hồng");
                break;

            case 15: // hoạt huyết đan 
                // Raises maxHp first and then heals the same amount, so hp rises by the full 500
                // per unit; one unit turns 1200/1200 into 1700/1700 and also writes 1700 into
                // every level's HP column.
                applyStatChange("HP", -1, (itemvl * 500), true);
                applyStatChange("HP", -1, (itemvl * 500), false);
                removeItem(value, itemvl);
                break;

            case 16: // thanh thần lộ 
                applyStatChange("MP", -1, (itemvl * 200), true);
                applyStatChange("MP", -1, (itemvl * 200), false);
                removeItem(value, itemvl);
                break;

            case 17: // hoàn hồn dịch 
                // Makes recovery from a hurt animation go to the guard state (12) instead of
                // standing; saveItems persists the flag.
                enhanced = true;
                break;

            case 18: // ngọc con bướm
                specialUnlocked = true;
                // Unlocks with GameCanvas.gold as the argument, saves, then runs canUseCharm for
                // the selected charm. Its result is not used here, but the call may queue a
                // "missing charm" text.
                achievements.unlock(GameCanvas.gold);
                saveItems(GameCanvas.store);
                canUseCharm(skillIndex);
                break;

            case 19: // long nguyên đan khí 
                // Moves to row 3 of levelStats. That row's hp and mp take effect the next time
                // loadLevelStats runs, which happens from resetState.
                level = 3;
                removeItem(value, itemvl);
                break;

            case 20: // máu bồ đề
                // Adds 125 attack per unit to every level row.
                for (int i = 0; i < levelStats.length; i++) {
                    levelStats[i][2] = levelStats[i][2] + (itemvl * 125);
                }

                removeItem(value, itemvl);
                break;

            default:
                break;
        }

    }

    // hàm kiểm tra skill có điều kiện thực thi hay không
    private boolean canUseCharm(int charmId) {
        // Each charm needs its item (indices 11–14 for charms 0–3), canCast and a zero
        // skillCooldown. Charm 0 alone is also allowed without its item when hard mode is off. Any
        // other id returns false.
        boolean canUse = false;

        switch (charmId) {
            case 0: // vân bảo châu
                if (!GameCanvas.hardMode && canCast && skillCooldown == 0) {
                    canUse = true;
                }

                if (items[11] > 0 && canCast && skillCooldown == 0) {
                    canUse = true;
                }

                if (items[11] <= 0) {
                    // The value "-1" makes paintRole show the name alone. In normal mode this text
                    // is queued whenever the count is zero, even when the cast is allowed.
                    addFloatText("Không Có Vân Bảo Châu", "-1", "Hồng");
                }

                break;

            case 1: // sương bảo châu
                if (items[12] > 0 && canCast && skillCooldown == 0) {
                    canUse = true;
                }

                if (items[12] <= 0) {
                    addFloatText("Không Có Sương Bảo Châu", "-1", "Hồng");
                }

                break;

            case 2: // giấy bảo châu
                if (items[13] > 0 && canCast && skillCooldown == 0) {
                    canUse = true;
                }

                if (items[13] <= 0) {
                    addFloatText("Không Có Giấy Bảo Châu", "-1", "Hồng");
                }

                break;

            case 3: // quỷ bảo châu
                if (items[14] > 0 && canCast && skillCooldown == 0) {
                    canUse = true;
                }

                if (items[14] <= 0) {
                    addFloatText("Không Có Quỷ Bảo Châu", "-1", "Hồng");
                }

                break;

            default:
                break;
        }

        return canUse;
    }

    // thay đổi trạng thái HP hoặc MP của nhân vật
    public final void applyStatChange(String statType, int percent, int amount, boolean isMax) {
        // percent -1 applies amount as a flat change; percent above 0 adds that share of the
        // current maximum and ignores amount; 0 and other negatives change nothing. With isMax the
        // maximum grows and is copied into every levelStats row, so reloading any level keeps it.
        if (isMax) {
            // nếu thay đổi giá trị tối đạ
            if (statType.equals("HP")) {
                if (percent == -1) {
                    maxHp += amount;
                } else if (percent > 0) {
                    // Integer percent: maxHp 1200 with percent 10 grows by 1200*10/100 = 120.
                    maxHp += (maxHp * percent) / 100;
                }
                for (int i = 0; i < levelStats.length; i++) {
                    levelStats[i][0] = maxHp; // cập nhật HP tối đa
                }
            } else if (statType.equals("MP")) {
                if (percent == -1) {
                    maxMp += amount;
                } else if (percent > 0) {
                    maxMp += (maxMp * percent) / 100;
                }
                for (int i = 0; i < levelStats.length; i++) {
                    levelStats[i][1] = maxMp; // cập nhật MP tối đa
                }
            }
            return;
        }

        // nếu thay đổi giá trị hiện tại
        if (statType.equals("HP")) {
            if (percent == -1) {
                // Capped at the maximum: hp 1000 of 1200 plus 500 gives 1200, not 1500. A negative
                // amount is added as is, with no floor at 0.
                if (hp + amount < maxHp) {
                    hp += amount;
                } else {
                    hp = maxHp; // nếu vượt quá max, chỉnh lại bằng max
                }
            } else if (percent > 0) {
                if (hp + (maxHp * percent) / 100 < maxHp) {
                    hp += (maxHp * percent) / 100;
                } else {
                    hp = maxHp;
                }
            }
        } else if (statType.equals("MP")) {
            if (percent == -1) {
                if (mp + amount < maxMp) {
                    mp += amount;
                } else {
                    mp = maxMp;
                }
            } else if (percent > 0) {
                if (mp + (maxMp * percent) / 100 < maxMp) {
                    mp += (maxMp * percent) / 100;
                } else {
                    mp = maxMp;
                }
            }
        }
    }

    public final void rest() {
        // Refills recoverTimer to recoverLimit and counts one more hit; updateState clears
        // hitCount once the timer runs out.
        recoverTimer = recoverLimit;
        hitCount++;
    }

    /**
     * Layout: header string, hp, mp, level, gold, score, lives, autoSaveEnabled, then one int per
     * achievement flag; loadStats reads back in exactly this order. Returns false for a null store
     * or an IOException.
     */
    public final boolean saveStats(RecordStoreWrapper stores) {
        boolean success = false;

        if (stores == null) {
            return false;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // On load the header is read and skipped, never compared.
                dos.writeUTF("Tồn Trữ Thuộc Tính");

                dos.writeInt(hp);
                dos.writeInt(mp);
                dos.writeInt(level);
                dos.writeInt(GameCanvas.gold);
                dos.writeInt(GameCanvas.score);
                dos.writeInt(lives);
                dos.writeBoolean(autoSaveEnabled);

                for (int i = 0; i < achievements.unlocked.length; i++) {
                    dos.writeInt(achievements.unlocked[i]);
                }

                // An empty store gets a new record; otherwise record 1 is overwritten with the new
                // bytes.
                if (stores.getRecordCount() == 0) {
                    stores.addRecord(baos.toByteArray());
                } else {
                    stores.updateRecord(1, baos.toByteArray());
                }

                success = true;
            } catch (IOException iOException) {
                success = false;
                iOException.printStackTrace();
            } finally {
                try {
                    // Both streams are closed on every path; a failure while closing is only
                    // printed and does not change the result.
                    baos.close();
                    dos.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Returns false for a null or empty store; otherwise it reads record 1 in saveStats order. If
     * an IOException occurs partway, the fields read before it keep their new values.
     */
    public final boolean loadStats(RecordStoreWrapper stores) {
        boolean success = false;

        if (stores != null) {
            if (stores.getRecordCount() == 0) {
                return false;
            }
        } else {
            return false;
        }

        byte[] ds = stores.readRecord(1);

        ByteArrayInputStream bais = new ByteArrayInputStream(ds);
        DataInputStream dis = new DataInputStream(bais);

        try {
            dis.readUTF();
            hp = dis.readInt();
            mp = dis.readInt();
            level = dis.readInt();
            GameCanvas.gold = dis.readInt();
            GameCanvas.score = dis.readInt();
            lives = dis.readInt();
            autoSaveEnabled = dis.readBoolean();

            for (int i = 0; i < achievements.unlocked.length; i++) {
                achievements.unlocked[i] = dis.readInt();

                // Only a stored 1 counts as unlocked; any other int marks that achievement locked.
                if (achievements.unlocked[i] == 1) {
                    achievements.setUnlocked(i, true);
                } else {
                    achievements.setUnlocked(i, false);
                }
            }
            success = true;
        } catch (IOException iOException) {
            success = false;
            iOException.printStackTrace();
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Layout: header, 22 item bytes, specialUnlocked, enhanced, level, gems, maxHp, maxMp, every
     * levelStats cell row by row, maxSkillIndex, hardMode. Changing the size of items or the shape
     * of levelStats changes the record, and loadItems must read it in the same way.
     */
    public final boolean saveItems(RecordStoreWrapper stores) {
        boolean success = false;

        if (stores == null) {
            return false;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeUTF("Tồn Trữ Đạo Cụ");

                for (int i = 0; i < items.length; i++) {
                    dos.writeByte(items[i]);
                }

                dos.writeBoolean(specialUnlocked);
                dos.writeBoolean(enhanced);
                dos.writeInt(level);
                dos.writeInt(gems);
                dos.writeInt(maxHp);
                dos.writeInt(maxMp);

                // 5 rows × 3 columns gives 15 ints, row-major.
                for (int i = 0; i < levelStats.length; i++) {
                    for (int j = 0; j < levelStats[i].length; j++) {
                        dos.writeInt(levelStats[i][j]);
                    }
                }

                dos.writeInt(maxSkillIndex);
                dos.writeBoolean(GameCanvas.hardMode);

                if (stores.getRecordCount() == 0) {
                    stores.addRecord(baos.toByteArray());
                } else {
                    stores.updateRecord(1, baos.toByteArray());
                }

                success = true;
            } catch (IOException iOException) {
                success = false;
                iOException.printStackTrace();
            } finally {
                try {
                    baos.close();
                    dos.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Mirrors saveItems. hp and mp themselves are not in this record; only maxHp and maxMp are
     * restored.
     */
    public final boolean loadItems(RecordStoreWrapper stores) {
        boolean success = false;

        if (stores != null) {
            if (stores.getRecordCount() == 0) {
                return false;
            }
        } else {
            return false;
        }

        byte[] ds = stores.readRecord(1);

        ByteArrayInputStream bais = new ByteArrayInputStream(ds);
        DataInputStream dis = new DataInputStream(bais);

        try {
            dis.readUTF();

            for (int i = 0; i < items.length; i++) {
                items[i] = dis.readByte();
            }

            specialUnlocked = dis.readBoolean();
            enhanced = dis.readBoolean();
            level = dis.readInt();
            gems = dis.readInt();
            maxHp = dis.readInt();
            maxMp = dis.readInt();

            for (int i = 0; i < levelStats.length; i++) {
                for (int j = 0; j < levelStats[i].length; j++) {
                    levelStats[i][j] = dis.readInt();
                }
            }
            this.maxSkillIndex = dis.readInt();

            // hardMode is static on GameCanvas, so loading a record switches the mode for the
            // whole game.
            GameCanvas.hardMode = dis.readBoolean();
            success = true;
        } catch (IOException iOException) {
            success = false;
            iOException.printStackTrace();
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Creates the shared achievements object on the first call, loads both sprite sheets and
     * definition files, and starts on the normal animator. It then resets the state and places the
     * hero at (40, 280).
     */
    public PlayerCharacter() {
        if (achievements == null) {
            achievements = GameCanvas.createAchievements();
        }

        try {
            roleImageA = Image.createImage("/role_0.png");
            roleImageB = Image.createImage("/role_1.png");
        } catch (Exception e) {
            // On failure only a log line is printed, and the image fields keep whatever value they
            // already held.
            Logger.print("----------->>> load srcImg error");
        }

        spriteData = AnimationData.load(roleDataPathA);
        normalAnimator = new AnimatedTileSprite(spriteData);

        spriteData = AnimationData.load(roleDataPathB);
        skillAnimator = new AnimatedTileSprite(spriteData);

        currentAnimator = normalAnimator;
        // cap nhat toa do
        normalAnimator.setOffsetX(x);
        normalAnimator.setOffsetY(y);

        // Refills hp and mp from levelStats[level]; level starts at 0, which gives 1200 HP and 100
        // MP.
        resetState();
        x = 40;
        y = 280;
    }

    //reseten tất cả trạng thái đối tượng
    public final void resetState() {
        // setState(0) does nothing when the static state is already 0, so in that case the frame
        // index and animation are left as they were.
        setState(0);

        dead = false;
        busy = false;
        facingLeft = false;
        loadLevelStats();
        reset();
    }

    /**
     * One update: frozen while isDying. Otherwise the timers count down, the state switch reacts
     * to keys and animFinished, and skillDamage is set for attack states. Movement follows and may
     * replace the state chosen above, and then the recovery timer ticks.
     */
    protected final void updateState() {
        if (isDying()) return;

        if (cooldown > 0) cooldown--;
        if (protectTimer > 0) protectTimer--;
        if (skillCooldown > 0) skillCooldown--;

        switch (state) {
            case 0: // đứng(de)
                chargeLevel = 0;
                inputBlocked = false;
                // Key slots as used here: 0 up, 1 down, 2 left, 3 right, 4 attack, 9 finisher, 11
                // charm cycle, 13 charm cast. Checks run in order 3, 2, 0, 1, 13, 11, 4, and the
                // earlier check wins when several keys are held.
                if (GameCanvas.keys[3] > 0) {
                    setState(1);
                } else if (GameCanvas.keys[2] > 0) {
                    setState(2);
                } else if (GameCanvas.keys[0] > 0) {
                    setState(3);
                } else if (GameCanvas.keys[1] > 0) {
                    setState(4);
                } else if (GameCanvas.keys[13] > 0) {
                    // Nhấn skill
                    if (canUseCharm(skillIndex) && !skillActive) {
                        // Only charm 0 has a wind-up animation; other charms keep the current
                        // state while drawSkillEffect plays. skillActive blocks a second cast
                        // until drawSkillEffect clears it.
                        if (skillIndex == 0) setState(10);
                        skillActive = true;
                        busy = true;
                        GameCanvas.attacking = true;
                    }
                } else if (GameCanvas.keys[11] > 0) {
                    // đổi skill
                    if (skillIndex < maxSkillIndex) {
                        // Example with maxSkillIndex 2: 0 → 1 → 2 → 0. The check runs on every
                        // tick the key is held, so the selection keeps stepping.
                        skillIndex++;
                        if (skillIndex > 3) {
                            skillIndex = 0;
                        }
                    } else {
                        skillIndex = 0;
                    }
                } else if (GameCanvas.keys[4] > 0) {
                    // Tấn công
                    int prevX = x;
                    boolean prevLeft = facingLeft;
                    x = prevX;
                    setState(13);
                    // Consumes the press so that a held attack key does not start another combo on
                    // each tick.
                    GameCanvas.keys[4] = 0;
                }
                break;

            case 1: // cap nhat chay ng ben phai
                if (GameCanvas.keys[2] > 0) {
                    setState(2);
                } else if (GameCanvas.keys[3] <= 0) {
                    setState(0);
                } else if (GameCanvas.keys[4] == 1) {
                    int prevX = x;
                    boolean prevLeft = facingLeft;
                    x = prevX;
                    setState(13);
                    // A run-attack enters state 13 with chargeLevel already at 1 or more, so the
                    // combo continues into state 14 when 13 ends.
                    if (chargeLevel < 3) chargeLevel++;
                    GameCanvas.keys[4] = 0;
                }
                loopAnimation = true;
                break;

            case 2: // cap nhat chay ng ben trai
                if (GameCanvas.keys[3] > 0) {
                    setState(1);
                } else if (GameCanvas.keys[2] <= 0) {
                    setState(0);
                } else if (GameCanvas.keys[4] == 1) {
                    int prevX = x;
                    boolean prevLeft = facingLeft;
                    x = prevX;
                    setState(13);
                    if (chargeLevel < 3) chargeLevel++;
                    GameCanvas.keys[4] = 0;
                }
                loopAnimation = true;
                break;

            case 3: // cap nhat chay ng len tren
                if (GameCanvas.keys[1] > 0) {
                    setState(4);
                } else if (GameCanvas.keys[0] <= 0) {
                    setState(0);
                }
                loopAnimation = true;
                break;

            case 4: // cap nhat chay ng xuong duoi
                if (GameCanvas.keys[0] > 0) {
                    setState(3);
                } else if (GameCanvas.keys[1] <= 0) {
                    setState(0);
                }
                loopAnimation = true;
                break;

            case 5: // bi tan cong
                // Holding the timer at 0 means hitCount is cleared at the next tick where menuTick
                // is 30.
                recoverTimer = 0;
                inputBlocked = true;
                // Once the hurt animation ends, the next state is chosen by hp: fall (6) at 0 or
                // below, guard (12) if enhanced is set, otherwise stand.
                if (animFinished) {
                    tickCount = 0;
                    inputBlocked = false;

                    if (hp <= 0) {
                        setState(6);
                    } else if (enhanced) {
                        setState(12);
                    } else {
                        setState(0);
                    }

                    loopAnimation = false;
                }
                break;

            case 6: // nga xuong
                inputBlocked = true;
                busy = true;
                if (animFinished) {
                    // The fall resolves to death (9) or getting up (8), depending on hp at the
                    // moment its animation ends.
                    if (hp <= 0) {
                        setState(9);
                    } else {
                        setState(8);
                    }
                    loopAnimation = false;
                }
                break;

            case 7: // phu khong
                inputBlocked = true;
                if (animFinished) {
                    tickCount = 0;
                    if (hp <= 0) {
                        setState(9);
                    } else {
                        setState(8);
                    }
                    loopAnimation = true;
                }
                break;

            case 8: // dung day
                inputBlocked = true;
                busy = true;
                if (animFinished) {
                    // The 20-tick cooldown keeps paintRole from spawning the hurt effect right
                    // after the hero gets up.
                    cooldown = 20;
                    setState(0);
                    loopAnimation = true;
                }
                break;

            case 9: // da chet
                // No transition leaves state 9 here; once dead is set and the row finishes,
                // isDying stops all updates.
                if (animFinished) {
                    loopAnimation = false;
                }
                break;

            case 10: // chuong day chuong
                if (animFinished) {
                    // Wind-up (10) always leads into release (11); drawSkillEffect handles
                    // skillActive and the charm itself.
                    setState(11);
                    loopAnimation = true;
                }
                break;

            case 11: // chuong phat chieu
                if (animFinished) {
                    busy = false;
                    loopAnimation = false;
                }
                break;

            case 12: // de phong
                // Guard accepts the attack, charm and cycle keys but no walking keys here, and it
                // consumes key 4 on every tick.
                inputBlocked = false;
                busy = false;
                loopAnimation = true;

                if (GameCanvas.keys[4] > 0) {
                    int prevX = x;
                    boolean prevLeft = facingLeft;
                    x = prevX;
                    setState(13);
                } else if (GameCanvas.keys[13] > 0) {
                    // Nhấn skill
                    if (canUseCharm(skillIndex) && !skillActive) {
                        if (skillIndex == 0) setState(10);
                        skillActive = true;
                        busy = true;
                        GameCanvas.attacking = true;
                    }
                } else if (GameCanvas.keys[11] > 0) {
                    // đổi skill
                    if (skillIndex < maxSkillIndex) {
                        skillIndex++;
                        if (skillIndex > 3) {
                            skillIndex = 0;
                        }
                    } else {
                        skillIndex = 0;
                    }
                }

                GameCanvas.keys[4] = 0;
                break;

            case 13: // danh thuong
                // Testing == 1 rather than > 0 reacts only to a fresh press value. Each press adds
                // one to chargeLevel up to 3; key 9 with at least 20 MP sets the finisher marker
                // 1001 instead.
                if (GameCanvas.keys[4] == 1) {
                    if (chargeLevel < 3) chargeLevel++;
                    GameCanvas.keys[4] = 0;
                } else if (GameCanvas.keys[9] == 1) {
                    if (mp >= 20) {
                        chargeLevel = 1001;
                    } else {
                        addFloatText("Tức Giận Chưa Đủ", "-1", "Lam");
                        chargeLevel = 0;
                    }
                }

                if (animFinished) {
                    // Example: from idle, chargeLevel is 0. One press during 13 makes it 1, so 14
                    // follows; a second press during 14 makes it 2, so 15 follows, and 15 ends in
                    // the thrust (16). Pressing key 9 instead sets 1001, which passes every
                    // threshold and ends in 17.
                    if (chargeLevel > 0) {
                        int prevX = x;
                        boolean prevLeft = facingLeft;
                        x = prevX;
                        setState(14);
                        loopAnimation = false;
                    } else {
                        setState(0);
                        loopAnimation = true;
                        chargeLevel = 0;
                    }
                }
                break;

            case 14: // danh thuong chuoi hai
                if (GameCanvas.keys[4] == 1) {
                    if (chargeLevel < 3) chargeLevel++;
                    GameCanvas.keys[4] = 0;
                } else if (GameCanvas.keys[9] == 1) {
                    if (mp >= 20) {
                        chargeLevel = 1001;
                    } else {
                        chargeLevel = 0;
                        addFloatText("Tức Giận Chưa Đủ", "-1", "Lam");
                    }
                }

                if (animFinished) {
                    // Chaining into the third hit needs two buffered presses in total.
                    if (chargeLevel >= 2) {
                        int prevX = x;
                        boolean prevLeft = facingLeft;
                        x = prevX;
                        setState(15);
                        loopAnimation = false;
                    } else {
                        setState(0);
                        loopAnimation = true;
                        chargeLevel = 0;
                    }
                }
                break;

            case 15: // danh thuong chuoi ba
                if (GameCanvas.keys[4] == 1) {
                    if (chargeLevel < 3) chargeLevel++;
                    GameCanvas.keys[4] = 0;
                } else if (GameCanvas.keys[9] == 1) {
                    if (mp >= 20) {
                        chargeLevel = 1001;
                    } else {
                        chargeLevel = 0;
                        addFloatText("Tức Giận Chưa Đủ", "-1", "Lam");
                    }
                }

                if (animFinished) {
                    // The finisher costs 20 MP only in hard mode and only when no protection
                    // window is running.
                    cooldown = 5;
                    if (chargeLevel >= 1000) {
                        setState(17);
                        if (protectTimer <= 0 && GameCanvas.hardMode && mp >= 20) {
                            mp -= 20;
                        }
                    } else if (chargeLevel >= 2) {
                        setState(16); // đâm
                    } else {
                        setState(0);
                        loopAnimation = true;
                        chargeLevel = 0;
                    }
                }
                break;

            case 16: // đâm
                if (animFinished) {
                    setState(0);
                    loopAnimation = true;
                    chargeLevel = 0;
                }
                break;

            case 17:
                if (animFinished) {
                    setState(0);
                    loopAnimation = true;
                    chargeLevel = 0;
                }
                break;

            default:
                break;
        }

        // Tính sát thương skill
        if (state == 13) {
            // Damage is a share of the level's attack: at level 0 (1100) the five attack states
            // give 110, 220, 330, 440 and 660.
            skillDamage = levelStats[level][2] * 10 / 100;
        } else if (state == 14) {
            skillDamage = levelStats[level][2] * 20 / 100;
        } else if (state == 15) {
            skillDamage = levelStats[level][2] * 30 / 100;
        } else if (state == 16) {
            skillDamage = levelStats[level][2] * 40 / 100;
        } else if (state == 17) {
            skillDamage = levelStats[level][2] * 60 / 100;
        }

        // Khi đã tử vong hoặc đang đánh thì không di chuyển
        int direction = (state == 9 || state >= 13) ? 0 : getInputDirection();

        // At most one bit is ever set, because getInputDirection checks up, down, left and right
        // in that order. Walking sets the matching walk state and replaces what the switch chose.
        if ((direction & 1) != 0) {
            // Vertical moves always happen; when the target row is tile type 2, the hero is
            // snapped out of it. Example with tileHeight 32, y 70 and speed 10: the row at y 60 is
            // blocked, so y becomes 60, row 1, and is then pushed to 65.
            if (TileMap.tileTypeAt(this.x / TileMap.tileWidth, (this.y - this.moveSpeed) / TileMap.tileHeight) != 2) {
                this.y -= this.moveSpeed;
                setState(3);
            } else {
                this.y -= this.moveSpeed;
                setState(3);
                int row = this.y / TileMap.tileHeight;
                if (this.y <= (row + 1) * TileMap.tileHeight) {
                    this.y = (row + 1) * TileMap.tileHeight + 1;
                }
            }
        } else if ((direction & 2) != 0) {
            if (TileMap.tileTypeAt(this.x / TileMap.tileWidth, (this.y + this.moveSpeed) / TileMap.tileHeight) != 2) {
                setState(4);
                this.y += this.moveSpeed;
            } else {
                // Moving down into a blocked row snaps to the last pixel above it: with tileHeight
                // 32, y 50 becomes 60, row 1, and is set to 31.
                setState(4);
                this.y += this.moveSpeed;
                int row = this.y / TileMap.tileHeight;
                if (this.y >= row * TileMap.tileHeight) {
                    this.y = row * TileMap.tileHeight - 1;
                }
            }
        } else if ((direction & 4) != 0) {
            // Horizontal moves into a type 2 tile are refused entirely and leave the state
            // unchanged.
            if (TileMap.tileTypeAt((this.x - this.moveSpeed) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2) {
                setState(2);
                this.x -= this.moveSpeed;
            }
        } else if ((direction & 8) != 0) {
            if (TileMap.tileTypeAt((this.x + this.moveSpeed) / TileMap.tileWidth, this.y / TileMap.tileHeight) != 2) {
                setState(1);
                this.x += this.moveSpeed;
            }
        }

        // The timer only moves on ticks where menuTick is exactly 30. Because of the
        // post-decrement, a timer of 200 clears hitCount on the 201st such tick.
        if (GameCanvas.menuTick == 30) {
            if (recoverTimer-- <= 0) {
                hitCount = 0;
                recoverTimer = 0;
            }
        }
    }

    // đọc phím di chuyển: 1 lên, 2 xuống, 4 trái, 8 phải; đồng thời cập nhật hướng quay mặt
    private int getInputDirection() {
        // Facing changes only on left or right; up and down keep the current facing.
        int direction = 0;
        if (!inputBlocked) {
            if (GameCanvas.keys[0] > 0) {
                direction = 1;
            } else if (GameCanvas.keys[1] > 0) {
                direction = 2;
            } else if (GameCanvas.keys[2] > 0) {
                facingLeft = true;
                direction = 4;
            } else if (GameCanvas.keys[3] > 0) {
                facingLeft = false;
                direction = 8;
            }
        }
        return direction;
    }

    public final void setState(int id) {
        // Re-entering the current state returns early, so frameIndex and animFinished are not
        // reset; restarting the same state needs a different state in between.
        if (PlayerCharacter.state == id) return;

        PlayerCharacter.state = id;
        frameIndex = 0;
        animFinished = false;

        // Thiết lập animator hiện tại
        if (PlayerCharacter.state < 13) {
            // States 13 and above use the combo animator, which matches the roleImageB choice in
            // paintRole.
            currentAnimator = normalAnimator;
        } else {
            currentAnimator = skillAnimator;
        }

        // có thể set animation ở đây
        switch (PlayerCharacter.state) {
            case 0: // đứng
                currentAnimator.setAnimation(0);
                break;
            case 1: // đi ben phai
                currentAnimator.setAnimation(2);
                break;
            case 2:
                currentAnimator.setAnimation(2);
                break;
            case 3: // di len
                currentAnimator.setAnimation(2);
                break;
            case 4:
                currentAnimator.setAnimation(2);
                break;
            case 5: // bi thuong
                currentAnimator.setAnimation(3);
                break;
            case 6: // nga xuong
                currentAnimator.setAnimation(4);
                break;
            case 7: // phu khong
                currentAnimator.setAnimation(5);
                break;
            case 8: // dung day
                currentAnimator.setAnimation(6);
                break;
            case 9: // tu vong
                currentAnimator.setAnimation(7);
                break;
            case 10: // chuong day chuong
                currentAnimator.setAnimation(8);
                break;
            case 11: // chuong phat chieu
                currentAnimator.setAnimation(9);
                break;
            case 12: // de phong
                currentAnimator.setAnimation(1);
                break;
            case 13: // cap nhat anim
                frameIndex = 0;
                currentAnimator.setAnimation(0);
                break;
            case 14: // cap nhat anim
                currentAnimator.setAnimation(1);
                break;
            case 15: // cap nhat anim
                currentAnimator.setAnimation(2);
            case 16:
                currentAnimator.setAnimation(3);
                break;
            case 17:
                currentAnimator.setAnimation(4);
                break;
        }
    }

    /**
     * True only once death is flagged, state is 9 and the row has reached its last frame;
     * updateState then skips the whole update.
     */
    protected final boolean isDying() {
        // xử lý cái chết
        if (state == 9 && animFinished && dead) {
            return true;
        }
        return false;
    }
    /**
     * Counts calls to waitFrames for the frame currently shown.
     */
    int waitCounter;
    public int waitLimit = 0;

    /**
     * Adds extra ticks to the next frame only; waitFrames clears the extra once that frame is due.
     */
    public final void setWaitLimit(int limit) {
        this.waitLimit = limit;
        this.waitCounter = 0;
    }

    /**
     * Example: with delay 3 and waitLimit 0, the fourth call returns true; after setWaitLimit(2)
     * it takes six calls. setState does not clear waitCounter, so counting carries across state
     * changes.
     */
    private boolean waitFrames(int delay) {
        int limit = delay + this.waitLimit;
        this.waitCounter++;
        if (this.waitCounter > limit) {
            this.waitCounter = 0;
            this.waitLimit = 0;
            return true;
        }
        return false;
    }

    /**
     * Always draws the normal animator with sheet A at the given screen point, passing the fixed
     * arguments false and 1.
     */
    public final void drawRole(int screenX, int screenY, boolean onlyFirstRow, int frameDelay) {
        Image img = roleImageA;
        normalAnimator.drawAnimated(
                GameCanvas.graphics,
                screenX, screenY,
                false, 1, img
        );
    }

    protected final void paintRole(boolean drawGraphics) {
        // Screen position is world position minus the camera; the animator's offsets and mirroring
        // are refreshed on every paint.
        screenX = x - GameCanvas.cameraX;
        screenY = y - GameCanvas.cameraY;

        currentAnimator.setOffsetX(screenX);
        currentAnimator.setOffsetY(screenY);
        currentAnimator.setMirrored(facingLeft);

        boolean frameDue = false;
        Image img;
        int anim;

        if (state < 13) {
            img = this.roleImageA;
        } else {
            img = roleImageB;
        }

        switch (state) {
            case 0: // dung
                animRow = 0;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 1: // đi ben phai
                animRow = 2;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 2: // di ben trai
                animRow = 2;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 3: // di len
            case 4: // di xuong
                animRow = 2;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 5: // bi thuong
                animRow = 3;
                // Hurt uses a fixed 5-tick delay per frame instead of the row's stored durations.
                if (waitFrames(5)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = false;
                break;

            case 6: // nga xuong
                animRow = 4;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 7: // phu khong
                animRow = 5;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 8: // dung day
                animRow = 6;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 9: // da chet
                animRow = 7;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 10: // chuong day chuong
                animRow = 8;
                // The -1 shortens each frame of the cast and combo rows by one tick compared with
                // the row's stored duration.
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex) - 1)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 11: // chuong phat chieu
                animRow = 9;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex) - 1)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = false;
                break;

            case 12: // de phong
                animRow = 1;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex))) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = true;
                break;

            case 13: // danh thuong
                animRow = 0;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex) - 1)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = false;
                break;

            case 14: // danh thuong chuoi hai
                animRow = 1;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex) - 1)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = false;
                break;

            case 15: // danh thuong chuoi ba
                animRow = 2;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex) - 1)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = false;
                break;

            case 16: // dam
                animRow = 3;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex) - 1)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = false;
                break;

            case 17:
                animRow = 4;
                if (waitFrames(currentAnimator.getFrameDuration(animRow, frameIndex) - 1)) {
                    frameDue = true;
                }
                anim = currentAnimator.getFrameId(animRow, frameIndex);
                currentAnimator.draw(GameCanvas.graphics, animRow, anim, img);
                loopAnimation = false;
                break;
        }

        // Cập nhật hitbox
        anim = currentAnimator.getFrameId(animRow, frameIndex);
        // The hit and attack boxes come from the frame just drawn, before frameIndex advances, and
        // are copied element by element into the inherited arrays.
        int[] box = currentAnimator.level.getBodyRect(anim);
        hitBox[0] = box[0];
        hitBox[1] = box[1];
        hitBox[2] = box[2];
        hitBox[3] = box[3];
        int[] atkBox = currentAnimator.level.getAttackRect(anim);
        attackBox[0] = atkBox[0];
        attackBox[1] = atkBox[1];
        attackBox[2] = atkBox[2];
        attackBox[3] = atkBox[3];
        // Frames advance only on painting calls; a call with drawGraphics false still updates the
        // boxes and runs the end check.
        if (drawGraphics && frameDue) {
            frameIndex++;
        }
        // Reaching the last frame sets animFinished. Looping rows restart at 0, while one-shot
        // rows hold their final frame so the pose stays until updateState changes the state.
        if (currentAnimator != null && currentAnimator.isLastFrame(animRow, frameIndex)) {
            animFinished = true;
            if (loopAnimation) {
                frameIndex = 0;
            } else {
                frameIndex = currentAnimator.getFrameCount(animRow) - 1;
            }
        }
        //hiệu ứng chữ nổi
        for (int x = 0; x < floatTexts.size() / 3; x++) { // mỗi mục gồm 3 phần tử: tên, giá trị, màu
            String name = (String) floatTexts.elementAt(x * 3);
            String value = (String) floatTexts.elementAt(x * 3 + 1);
            String color = (String) floatTexts.elementAt(x * 3 + 2);
            // Colour is chosen by label; an unknown label draws in black.
            int textColor = 0x000000;
            if (color.equals("Xanh Biếc")) {
                textColor = 0x007E06;
            } else if (color.equals("Lam")) {
                textColor = 0x005fc0;
            } else if (color.equals("Hoàng")) {
                textColor = 0xE4C000;
            } else if (color.equals("Hồng")) {
                textColor = 0xDE0E00;
            }

            // Each entry rises 2 pixels per paint. Starting from 0, it is drawn 15 times and
            // removed on the 16th paint, when the offset reaches -32. Offsets are indexed by entry
            // position in the queue.
            floatOffsets[x] -= 2;
            if (floatOffsets[x] < -30) {
                floatOffsets[x] = 0;
                // Three removals at the same index take out this entry's name, value and colour,
                // because the Vector shifts left after each removal.
                floatTexts.removeElementAt(x * 3);
                floatTexts.removeElementAt(x * 3);
                floatTexts.removeElementAt(x * 3);
            } else {
                if (value.equals("-1")) {
                    GameCanvas.drawText(GameCanvas.graphics, name, this.x - GameCanvas.cameraX, this.y + floatOffsets[x] - 50, textColor, 0xFFFFFF, 36);
                } else {
                    GameCanvas.drawText(GameCanvas.graphics, name + "+" + value, this.x - GameCanvas.cameraX, this.y + floatOffsets[x] - 50, textColor, 0xFFFFFF, 36);
                }
            }
        }

        // Spawns the hit effect at the centre of the hero's hit box (half width and half height
        // via >>1). Setting cooldown to 10 keeps it from respawning every paint while frameIndex
        // stays 0.
        if (state == 5 && frameIndex == 0 && cooldown == 0) {
            GameCanvas.spawnEffect(2, GameCanvas.player.hitBox[0] + GameCanvas.cameraX + (GameCanvas.player.hitBox[2] >> 1), GameCanvas.player.hitBox[1] + GameCanvas.cameraY + (GameCanvas.player.hitBox[3] >> 1), 0, 1, GameCanvas.player.facingLeft);
            if (cooldown == 0) {
                cooldown = 10;
            }
        }

        // Death is detected while painting. The first paint with hp at or below 0 marks the hero
        // dead, spends a life (never below 0) and starts the fall, which updateState then turns
        // into state 9.
        if (hp <= 0 && !dead) {
            this.busy = true;
            this.dead = true;
            if (lives > 0) {
                lives--;
            }
            this.setState(6);
        }
    }

    /**
     * Reads the shared static state, the same value every instance sees.
     */
    public static int getState() {
        return state;
    }

    // nạp HP/MP theo cấp hiện tại
    protected final void loadLevelStats() {
        // Fills hp and mp to full for the current level; level must index a row of levelStats,
        // 0–4.
        maxHp = hp = levelStats[level][0];
        maxMp = mp = levelStats[level][1];
    }

    protected final int nextTick() {
        // Pre-increment count; the first call after reset returns 1.
        tickCount++;
        return tickCount;
    }

    // giải phóng ảnh của hiệu ứng kỹ năng
    static void releaseSkillImages() {
        // Once the cached images are dropped, drawSkillEffect loads them again on its next call.
        if (skilleffectImg != null) {
            skilleffectImg = null;
        }
        if (transImg != null) {
            transImg = null;
        }
        for (int i = 0; i < skillname.length; i++) {
            if (skillname[i] != null) {
                skillname[i] = null;
            }
        }
    }

    // vẽ màn tung kỹ năng; hết thời gian thì phát kỹ năng đang chọn
    final void drawSkillEffect() {
        // Each call draws one frame of the charm banner. effectTimer counts calls, images load on
        // first need, and at 30 the chosen charm fires and the timers reset. Example at width 240:
        // from call 11 the banner's right edge moves through 0, 60, 120, 180 and 240, then stops.
        GameCanvas.beginSkillFrame();
        GameCanvas.updateSkillFrame();
        effectTimer++;
        if (skilleffectImg == null) {
            skilleffectImg = GameCanvas.loadImage("skilleffect.png");
        }
        // The overlay is only drawn on screens at least 240 wide, as 4×4 copies of trans.png from
        // the top-left corner; anchor 20 is TOP|LEFT in MIDP Graphics.
        if (GameCanvas.screenWidth >= 240 && transImg == null) {
            transImg = GameCanvas.loadMaskedImage("trans.png", "transt.png");
        }
        for (int i = 0; i < skillname.length; i++) {
            // Only name images up to maxSkillIndex are loaded. skillname[skillIndex] is drawn
            // below, so skillIndex has to stay within that range.
            if (skillname[i] == null && i <= maxSkillIndex) {
                skillname[i] = GameCanvas.loadImage("skillname" + i + ".png");
            }
        }
        if (GameCanvas.screenWidth >= 240) {
            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    GameCanvas.graphics.drawImage(transImg, col * transImg.getWidth(), row * transImg.getHeight(), 20);
                }
            }
        }
        if (effectTimer > 10) {
            // Anchor 24 is TOP|RIGHT, so effectX is the image's right edge and the banner slides
            // in from the left.
            GameCanvas.graphics.drawImage(skilleffectImg, effectX, GameCanvas.screenHeight >> 2, 24);
            if (effectX < GameCanvas.screenWidth) {
                effectX += GameCanvas.screenWidth / 4;
            }
        }
        if (effectTimer > 20 && effectTimer < 30) {
            GameCanvas.graphics.drawImage(skillname[skillIndex], 50, (GameCanvas.screenHeight >> 2) + skilleffectImg.getHeight() - 20, 20);
        }
        if (effectTimer >= 30) {
            GameCanvas.graphics.drawImage(skillname[skillIndex], 50, (GameCanvas.screenHeight >> 2) + skilleffectImg.getHeight() - 20, 20);
            GameCanvas.graphics.drawImage(skilleffectImg, effectX, GameCanvas.screenHeight >> 2, 24);
            effectX += GameCanvas.screenWidth / 3;
            switch (skillIndex) {
                case 0:
                    // In hard mode charm 0 needs an item. In normal mode it fires with none, and
                    // removeItem then leaves the count at 0.
                    if (GameCanvas.hardMode && items[11] <= 0) {
                        break;
                    }
                    loopAnimation = true;
                    GameCanvas.spawnSkill(1, facingLeft ? x - 10 : x + 10, y - 30, 4, 10, facingLeft, this);
                    setState(0);
                    // Charms 0 and 1 keep casting allowed; charms 2 and 3 set canCast false, which
                    // blocks every charm in canUseCharm until reset() sets it back to true.
                    canCast = true;
                    skillCooldown = 50;
                    removeItem(11, 1);
                    break;
                case 1:
                    if (items[12] > 0) {
                        // The projectile starts at the hero's position with a horizontal value of
                        // -70 or 70, following the facing.
                        GameCanvas.spawnSkill(0, GameCanvas.player.x, GameCanvas.player.y, GameCanvas.player.facingLeft ? -70 : 70, 3, facingLeft, this);
                        setState(0);
                        canCast = true;
                        skillCooldown = 50;
                        removeItem(12, 1);
                    }
                    break;
                case 2:
                    if (items[13] > 0) {
                        GameCanvas.spawnSkill(5, x, y, 0, 20, false, this);
                        canCast = false;
                        skillCooldown = 50;
                        setState(0);
                        removeItem(13, 1);
                    }
                    break;
                case 3:
                    if (items[14] > 0) {
                        GameCanvas.bossAlive = true;
                        if (GameCanvas.screenHeight >= 240) {
                            // Four sprites enter from alternating sides, 100 pixels beyond the
                            // view, on rows 40 pixels apart: fixed rows 180–300 on tall screens,
                            // otherwise the lowest row sits 40 pixels above the bottom.
                            GameCanvas.spawnSkill(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, 180, 15, 20, false, this);
                            GameCanvas.spawnSkill(6, -100 + GameCanvas.cameraX, 220, 10, 100, true, this);
                            GameCanvas.spawnSkill(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, 260, 12, 20, false, this);
                            GameCanvas.spawnSkill(6, -100 + GameCanvas.cameraX, 300, 9, 100, true, this);
                        } else {
                            GameCanvas.spawnSkill(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, GameCanvas.screenHeight - 40 - 120, 15, 20, false, this);
                            GameCanvas.spawnSkill(6, -100 + GameCanvas.cameraX, GameCanvas.screenHeight - 40 - 80, 10, 20, true, this);
                            GameCanvas.spawnSkill(6, GameCanvas.screenWidth + GameCanvas.cameraX + 100, GameCanvas.screenHeight - 40 - 40, 12, 20, false, this);
                            GameCanvas.spawnSkill(6, -100 + GameCanvas.cameraX, GameCanvas.screenHeight - 40, 9, 20, true, this);
                        }
                        setState(0);
                        canCast = false;
                        skillCooldown = 50;
                        removeItem(14, 1);
                    }
                    break;
                default:
                    break;
            }
            // The reset runs even when no charm fired, so skillActive and attacking are always
            // cleared once the timer reaches 30.
            effectTimer = 0;
            effectX = 0;
            skillActive = false;
            GameCanvas.attacking = false;
        }
    }

    /**
     * Static, shared by all instances; set to 300 by item 9 and counted down in updateState.
     */
    private static int protectTimer = 0;
    /**
     * Set by item 18 and persisted by saveItems.
     */
    private boolean specialUnlocked;
    /**
     * When true, recovery from the hurt state goes to guard (12); item 17 sets it, and saveItems
     * persists it.
     */
    private boolean enhanced = false;
    /**
     * Row index into levelStats, 0–4; used for stats refills and attack damage.
     */
    public int level = 0;
    public boolean skillActive = false; // TRUE KHI KN CHƯA KẾT THÚC
    /**
     * Required by canUseCharm; charms 2 and 3 clear it, and reset() restores it.
     */
    public boolean canCast = true;
    /**
     * Set to 50 after a charm fires and counted down by updateState; every charm needs it at 0.
     */
    private int skillCooldown = 0; // thời gian chờ giữa hai lần dùng kỹ năng

    // [level][hp, mp, attack]
    public static int[][] levelStats = {
        {1200, 100, 1100},
        {1300, 100, 1400},
        {2000, 120, 1750},
        {2750, 140, 2000},
        {2750, 140, 2000},
    };

    /**
     * Shared GameCanvas used for achievement flags; the first constructor call creates it.
     */
    private static GameCanvas achievements = null;
    private static Vector floatTexts = new Vector(); // name, value, color . name+=value
    /**
     * One vertical offset per float-text entry position, reset to 0 when its entry is removed.
     */
    private static int[] floatOffsets = new int[30];

    private static Image skilleffectImg; // ảnh hiệu ứng skilleffect.png
    static Image transImg; // ảnh phủ trans.png

    // ảnh tên của 4 kỹ năng
    private static Image[] skillname = new Image[4];

    /**
     * Counts drawSkillEffect calls for the current cast; reset to 0 when the charm fires.
     */
    private int effectTimer;
    /**
     * Right edge of the banner image, reset to 0 after each cast.
     */
    private int effectX = 0;

    static {
        String[] labels = {
            "Đứng Thẳng",
            "Đi Lại - Bên Phải",
            "Đi Lại - Bên Trái",
            "Đi Lại - Thượng",
            "Đi Lại - Hạ",
            "Bị Thương",
            "Ngã Xuống",
            "Phù Không",
            "Đứng Dậy",
            "Tử Vong",
            "Đứng Hàng Vạn Chưởng Đẩy Chưởng",
            "Đứng Hàng Vạn Chưởng Phát Chiêu",
            "Đề Phòng",
            "Ngay Cả Chiêu 1",
            "Ngay Cả Chiêu 2",
            "Ngay Cả Chiêu 3",
            "Ngay Cả Chiêu 4",
            "Thượng Chọn",
            "Vô Địch"
        };
    }
}
