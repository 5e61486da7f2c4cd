/*
 * Static helpers cover several unrelated jobs: elevation for Material shape backgrounds,
 * arithmetic modulo 2^255-19 on ten-limb long arrays, binary search, coroutine helpers, and
 * analytics calls sent through the initializer held by ModuleRegistry. The field routines form one
 * pipeline: add, subtract, multiply or square into unreduced limbs, fold the high terms back with
 * reduceTop, carry with carryReduce, and serialize with encodeToBytes. The instance side serves as
 * a SQLite open-helper factory, a gate for Log output, and an ObjectConstructor that builds
 * ArrayDeque objects. The shared mutable state is lastUserId and the SharedPreferences file read
 * and written by trackScreenCapture.
 */
package app.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.activity.DebugLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.CameraUnavailableException;

import androidx.core.view.ViewCompat;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import checks.Preconditions2;
import config.ConfigMgr;
import modules.ModuleInitializer;
import modules.ModuleRegistry;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.gson.internal.ObjectConstructor;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.internal.Symbol;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.stats.zzd;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances carry no state, so the three prebuilt instances and any new one all behave the same.
 */
public class AppUtils implements
    SupportSQLiteOpenHelper.Factory,
    RewardItem,
    zzd,
    ObjectConstructor<Object> {

    public static final String TAG = "AppUtils";

    /**
     * Byte position in the 32-byte output where each limb's low bits start. The value is the
     * limb's starting bit divided by 8. For example, limb 1 starts at bit 26, which is byte 3.
     */
    public static final int[] byteOffsets = {0, 3, 6, 9, 12, 16, 19, 22, 25, 28};

    /**
     * Left shift that places each limb inside its start byte. The value is the starting bit mod 8.
     * For example, limb 1 at bit 26 gets shift 2 and limb 5 at bit 128 gets shift 0.
     */
    public static final int[] byteShifts = {0, 2, 3, 5, 6, 0, 1, 3, 4, 6};

    /**
     * Limb masks indexed by i & 1: 2^26-1 for even limbs and 2^25-1 for odd limbs.
     */
    public static final int[] limbMasks = {67108863, 33554431};

    /**
     * Limb bit widths matching limbMasks: 26 for even indexes and 25 for odd ones.
     */
    public static final int[] limbShifts = {26, 25};

    public static final Symbol conditionFalse = new Symbol("CONDITION_FALSE");

    // ========== Empty 相关 ==========
    public static final int[] EMPTY_INTS = new int[0];

    // ========== Empty 相关 ==========
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    // ========== 静态字段 ==========
    public static final AppUtils defaultInstance = new AppUtils();

    public static final AppUtils nullInstance = new AppUtils();

    public static final AppUtils emptyInstance = new AppUtils();

    /**
     * Not assigned anywhere in this class.
     */
    public static AppUtils sharedLogger;

    /**
     * Holds the last ID forwarded by setUserId and is compared case-insensitively to drop repeats.
     */
    public static String lastUserId = "";

    /**
     * 根据父视图累计的高度更新可绘制对象
     */
    public static void updateParentOffset(@NonNull View view, @NonNull MaterialShapeDrawable coloredDrawable) {
        ViewParent parent;
        float parentTranslationZ = 0.0f;
        // When the overlay is disabled, the parent elevation on the drawable is left as it is.
        boolean applyElevationOverlay = coloredDrawable.isElevationOverlayEnabled();
        boolean needsElevationOverlay = applyElevationOverlay;
        if (needsElevationOverlay) {
            // Sums the elevation of each ancestor that is a View and stops at the first parent
            // that is not, such as the view root. For example, ancestors at elevations 4 and 2
            // give 6.
            for (parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                parentTranslationZ += ViewCompat.getElevation((View) parent);
            }
            // Sets the value only when it changed, which skips the drawable update when the stack
            // is unchanged.
            if (coloredDrawable.getParentAbsoluteElevation() != parentTranslationZ) {
                coloredDrawable.setParentAbsoluteElevation(parentTranslationZ);
            }
        }
    }

    /**
     * MurmurHash3 的混合步骤
     */
    public static int murmurMix(int value) {
        // Both multiplies widen to long and then cast back to int, which keeps the low 32 bits.
        // This gives the same result as wrapping int multiplication.
        return (int) (Integer.rotateLeft((int) (value * -862048943L), 15) * 461845907L);
    }

    /**
     * 计算字段乘法结果
     */
    public static void multiplyFieldElements(@NonNull long[] result, @NonNull long[] firstValue, @NonNull long[] secondValue) {
        // A 19-slot scratch array holds the full product. Writing to it, not to result, lets
        // result be the same array as either input.
        long[] tmp = new long[19];
        multiplyRaw(tmp, firstValue, secondValue);
        reduceTop(tmp);
        carryReduce(tmp);
        // Only the ten reduced limbs are copied out; slots 10 to 18 are scratch.
        System.arraycopy(tmp, 0, result, 0, 10);
    }

    /**
     * 计算 19 项未约简的乘积，奇数下标相乘的项加倍
     */
    public static void multiplyRaw(@NonNull long[] result, @NonNull long[] firstValue, @NonNull long[] secondValue) {
        // Both inputs need at least ten limbs. Limb i has weight 2^ceil(25.5*i).
        long x0 = firstValue[0];
        long x1 = firstValue[1];
        long x2 = firstValue[2];
        long x3 = firstValue[3];
        long x4 = firstValue[4];
        long x5 = firstValue[5];
        long x6 = firstValue[6];
        long x7 = firstValue[7];
        long x8 = firstValue[8];
        long x9 = firstValue[9];
        long y0 = secondValue[0];
        long y1 = secondValue[1];
        long y2 = secondValue[2];
        long y3 = secondValue[3];
        long y4 = secondValue[4];
        long y5 = secondValue[5];
        long y6 = secondValue[6];
        long y7 = secondValue[7];
        long y8 = secondValue[8];
        long y9 = secondValue[9];
        long term0 = x0 * y0;
        // Term k collects every x_i*y_j with i+j = k.
        long term1 = (x0 * y1) + (x1 * y0);
        long term2 = (x0 * y2) + ((x1 + x1) * y1) + (x2 * y0);
        long term3 = (x0 * y3) + (x1 * y2) + (x2 * y1) + (x3 * y0);
        // When i and j are both odd, their weights add to one bit more than term k's weight. For
        // example, 26+26 = 52 but term 2 sits at 51, so such pairs are doubled.
        long term4 = (x0 * y4) + (((x1 * y3) + (x3 * y1)) * 2) + (x2 * y2) + (x4 * y0);
        long term5 = (x0 * y5) + (x1 * y4) + (x2 * y3) + (x3 * y2) + (x4 * y1) + (x5 * y0);
        long term6 = (x0 * y6) + (((x1 * y5) + (x3 * y3) + (x5 * y1)) * 2) + (x2 * y4) + (x4 * y2) + (x6 * y0);
        long term7 = (x0 * y7) + (x1 * y6) + (x2 * y5) + (x3 * y4) + (x4 * y3) + (x5 * y2) + (x6 * y1) + (x7 * y0);
        long term8 = (x0 * y8) + (((x1 * y7) + (x3 * y5) + (x5 * y3) + (x7 * y1)) * 2) + (x2 * y6) + (x4 * y4) + (x6 * y2) + (x8 * y0);
        long term9 = (x0 * y9) + (x1 * y8) + (x2 * y7) + (x3 * y6) + (x4 * y5) + (x5 * y4) + (x6 * y3) + (x7 * y2) + (x8 * y1) + (x9 * y0);
        long term10 = (((x1 * y9) + (x3 * y7) + (x5 * y5) + (x7 * y3) + (x9 * y1)) * 2) + (x2 * y8) + (x4 * y6) + (x6 * y4) + (x8 * y2);
        long term11 = (x2 * y9) + (x3 * y8) + (x4 * y7) + (x5 * y6) + (x6 * y5) + (x7 * y4) + (x8 * y3) + (x9 * y2);
        long term12 = (((x3 * y9) + (x5 * y7) + (x7 * y5) + (x9 * y3)) * 2) + (x4 * y8) + (x6 * y6) + (x8 * y4);
        long term13 = (x4 * y9) + (x5 * y8) + (x6 * y7) + (x7 * y6) + (x8 * y5) + (x9 * y4);
        long term14 = (((x5 * y9) + (x7 * y7) + (x9 * y5)) * 2) + (x6 * y8) + (x8 * y6);
        long term15 = (x6 * y9) + (x7 * y8) + (x8 * y7) + (x9 * y6);
        long term16 = (((x7 * y9) + (x9 * y7)) * 2) + (x8 * y8);
        long term17 = (x8 * y9) + (x9 * y8);
        long term18 = (x9 + x9) * y9;
        result[0] = term0;
        result[1] = term1;
        result[2] = term2;
        result[3] = term3;
        result[4] = term4;
        result[5] = term5;
        result[6] = term6;
        result[7] = term7;
        result[8] = term8;
        result[9] = term9;
        result[10] = term10;
        result[11] = term11;
        result[12] = term12;
        result[13] = term13;
        result[14] = term14;
        result[15] = term15;
        result[16] = term16;
        result[17] = term17;
        result[18] = term18;
    }

    /**
     * 交替按 26/25 位传播进位，最高位的进位乘 19 回到第 0 位
     */
    public static void carryReduce(@NonNull long[] limbs) {
        // Slot 10 still holds the term that reduceTop already folded in, so it is cleared before
        // it collects the top carry.
        limbs[10] = 0;
        int i = 0;
        while (i < 10) {
            // Java division truncates toward zero, so a negative limb passes a negative carry and
            // keeps a remainder with its own sign.
            long carry0 = limbs[i] / 67108864;
            limbs[i] = limbs[i] - (carry0 << 26);
            limbs[i + 1] = limbs[i + 1] + carry0;
            long carry1 = limbs[i + 1] / 33554432;
            limbs[i + 1] = limbs[i + 1] - (carry1 << 25);
            // Each pass handles one 26-bit limb and one 25-bit limb. The last pass pushes limb 9's
            // carry into slot 10.
            i += 2;
            limbs[i] = limbs[i] + carry1;
        }
        // Adds 16 times the top carry here and 3 times it in the next two steps, 19 in total,
        // because 2^255 ≡ 19. For example, a carry of 2 adds 32 + 6 = 38.
        limbs[0] = limbs[0] + (limbs[10] << 4);
        limbs[10] = limbs[10] + (limbs[10] << 1);
        limbs[0] = limbs[0] + limbs[10];
        limbs[10] = 0;
        // One extra carry keeps limb 0 within 26 bits after the fold; limb 1 takes the excess
        // unchecked.
        long finalCarry0 = limbs[0] / 67108864;
        limbs[0] = limbs[0] - (finalCarry0 << 26);
        limbs[1] = limbs[1] + finalCarry0;
    }

    /**
     * 将第 10 至 18 项乘以 19 折回到第 0 至 8 项
     */
    public static void reduceTop(@NonNull long[] limbs) {
        // Limb k+10 weighs 2^255 times limb k, so it is added back as 19 times itself (16+2+1).
        // Sources and targets never overlap, so the order of the steps does not matter.
        limbs[8] = limbs[8] + (limbs[18] << 4);
        limbs[8] = limbs[8] + (limbs[18] << 1);
        limbs[8] = limbs[8] + limbs[18];
        limbs[7] = limbs[7] + (limbs[17] << 4);
        limbs[7] = limbs[7] + (limbs[17] << 1);
        limbs[7] = limbs[7] + limbs[17];
        limbs[6] = limbs[6] + (limbs[16] << 4);
        limbs[6] = limbs[6] + (limbs[16] << 1);
        limbs[6] = limbs[6] + limbs[16];
        limbs[5] = limbs[5] + (limbs[15] << 4);
        limbs[5] = limbs[5] + (limbs[15] << 1);
        limbs[5] = limbs[5] + limbs[15];
        limbs[4] = limbs[4] + (limbs[14] << 4);
        limbs[4] = limbs[4] + (limbs[14] << 1);
        limbs[4] = limbs[4] + limbs[14];
        limbs[3] = limbs[3] + (limbs[13] << 4);
        limbs[3] = limbs[3] + (limbs[13] << 1);
        limbs[3] = limbs[3] + limbs[13];
        limbs[2] = limbs[2] + (limbs[12] << 4);
        limbs[2] = limbs[2] + (limbs[12] << 1);
        limbs[2] = limbs[2] + limbs[12];
        limbs[1] = limbs[1] + (limbs[11] << 4);
        limbs[1] = limbs[1] + (limbs[11] << 1);
        limbs[1] = limbs[1] + limbs[11];
        limbs[0] = limbs[0] + (limbs[10] << 4);
        limbs[0] = limbs[0] + (limbs[10] << 1);
        limbs[0] = limbs[0] + limbs[10];
    }

    /**
     * 对字段元素进行平方运算
     */
    public static void squareFieldElement(@NonNull long[] result, @NonNull long[] value) {
        // Same layout as multiplyRaw with both inputs equal. Symmetric pairs x_i*x_j are merged
        // into one product times 2.
        long[] tmp = new long[19];
        long x0 = value[0];
        long x1 = value[1];
        long x2 = value[2];
        long x3 = value[3];
        long x4 = value[4];
        long x5 = value[5];
        long x6 = value[6];
        long x7 = value[7];
        long x8 = value[8];
        long x9 = value[9];
        // Doubled x0 is reused because every cross product with x0 appears twice.
        long x0_2 = x0 + x0;
        tmp[0] = x0 * x0;
        tmp[1] = x1 * x0_2;
        tmp[2] = ((x2 * x0) + (x1 * x1)) * 2;
        tmp[3] = ((x3 * x0) + (x1 * x2)) * 2;
        // The (1,3) pair gets a factor of 4: 2 for the symmetric pair and 2 because both indexes
        // are odd. The same holds for x7*x9 in tmp[16].
        tmp[4] = (x0_2 * x4) + ((x1 * 4 * x3) + (x2 * x2));
        tmp[5] = ((x5 * x0) + (x1 * x4) + (x2 * x3)) * 2;
        tmp[6] = (((x1 + x1) * x5) + (x6 * x0) + (x2 * x4) + (x3 * x3)) * 2;
        tmp[7] = ((x7 * x0) + (x1 * x6) + (x2 * x5) + (x3 * x4)) * 2;
        tmp[8] = (((((x3 * x5) + (x1 * x7)) * 2) + (x8 * x0) + (x2 * x6)) * 2) + (x4 * x4);
        tmp[9] = ((x0 * x9) + (x1 * x8) + (x2 * x7) + (x3 * x6) + (x4 * x5)) * 2;
        tmp[10] = ((((x1 * x9) + (x3 * x7)) * 2) + (x2 * x8) + (x4 * x6) + (x5 * x5)) * 2;
        tmp[11] = ((x2 * x9) + (x3 * x8) + (x4 * x7) + (x5 * x6)) * 2;
        tmp[12] = (((((x3 * x9) + (x5 * x7)) * 2) + (x4 * x8)) * 2) + (x6 * x6);
        tmp[13] = ((x4 * x9) + (x5 * x8) + (x6 * x7)) * 2;
        tmp[14] = (((x5 + x5) * x9) + (x6 * x8) + (x7 * x7)) * 2;
        tmp[15] = ((x6 * x9) + (x7 * x8)) * 2;
        tmp[16] = (x7 * 4 * x9) + (x8 * x8);
        tmp[17] = (x8 + x8) * x9;
        tmp[18] = (x9 + x9) * x9;
        reduceTop(tmp);
        carryReduce(tmp);
        System.arraycopy(tmp, 0, result, 0, 10);
    }

    /**
     * Limb-wise, with no borrow propagation. Limbs may go negative or past their width until a
     * later multiply, square or encode carries them.
     */
    public static void subtractFieldElements(@NonNull long[] result, @NonNull long[] firstElement, @NonNull long[] secondElement) {
        for (int i = 0; i < 10; i++) {
            result[i] = firstElement[i] - secondElement[i];
        }
    }

    /**
     * Limb-wise, with no carry. Limbs can grow past 26 or 25 bits until a later reduction.
     */
    public static void addFieldElements(@NonNull long[] result, @NonNull long[] firstElement, @NonNull long[] secondElement) {
        for (int i = 0; i < 10; i++) {
            result[i] = firstElement[i] + secondElement[i];
        }
    }

    /**
     * 将字段元素编码为字节数组
     */
    public static byte[] encodeToBytes(@NonNull long[] fieldElement) {
        // Copies the first ten limbs so the caller's array is left unchanged.
        long[] tmp = Arrays.copyOf(fieldElement, 10);
        // 两轮把负的项借位到下一项
        for (int r = 0; r < 2; r++) {
            for (int i = 0; i < 9; i++) {
                long current = tmp[i];
                int shift = limbShifts[i & 1];
                // The mask keeps the limb only when it is negative. Then carry counts the 2^shift
                // units to borrow. For example, -5 with shift 26 gives -5>>26 = -1, so carry is 1,
                // the limb becomes 2^26-5, and the next limb loses 1.
                int carry = -(int) (((current >> 31) & current) >> shift);
                tmp[i] = current + (carry << shift);
                tmp[i + 1] = tmp[i + 1] - ((long) carry);
            }
            long top = tmp[9];
            // A borrow taken into limb 9 comes out of limb 0 as 19 units, because 2^255 ≡ 19.
            int carry2 = -(int) (((top >> 31) & top) >> 25);
            tmp[9] = top + (carry2 << 25);
            tmp[0] = tmp[0] - ((long) (carry2 * 19));
        }
        // The second round and this extra step on limb 0 take in borrows that the wrap into limb 0
        // made just before.
        long first = tmp[0];
        int carry3 = -(int) (((first >> 31) & first) >> 26);
        tmp[0] = first + (carry3 << 26);
        tmp[1] = tmp[1] - ((long) carry3);
        // 两轮正向进位
        for (int r2 = 0; r2 < 2; r2++) {
            for (int i2 = 0; i2 < 9; i2++) {
                long current = tmp[i2];
                int shift2 = limbShifts[i2 & 1];
                // Masks each limb to its width and moves the excess up, so after two rounds every
                // limb fits.
                tmp[i2] = limbMasks[i2 & 1] & current;
                tmp[i2 + 1] = tmp[i2 + 1] + ((long) ((int) (current >> shift2)));
            }
        }
        long carry5 = tmp[9];
        // Overflow past 2^255 re-enters limb 0 as 19 times its size.
        tmp[9] = 0x1ffffffL & carry5;
        tmp[0] = tmp[0] + ((long) ((int) (carry5 >> 25) * 19));
        // 值不小于 2^255-19 时全为 1 的掩码
        int mask2 = ~(((int) tmp[0] - 67108845) >> 31);
        for (int i3 = 1; i3 < 10; i3++) {
            // The result is all ones only when the limb equals its full mask. The shift-and-AND
            // chain folds every bit into bit 31, and >>31 then spreads it to the whole word.
            int maskRangeCheck = ~((int) tmp[i3] ^ limbMasks[i3 & 1]);
            maskRangeCheck &= maskRangeCheck << 16;
            maskRangeCheck &= maskRangeCheck << 8;
            maskRangeCheck &= maskRangeCheck << 4;
            maskRangeCheck &= maskRangeCheck << 2;
            maskRangeCheck &= maskRangeCheck << 1;
            mask2 &= maskRangeCheck >> 31;
        }
        // Subtracts 2^255-19 limb by limb under the mask, so the value is reduced with no branch
        // on the data.
        tmp[0] = tmp[0] - ((long) (67108845 & mask2));
        long highMask = 33554431 & mask2;
        tmp[1] = tmp[1] - highMask;
        for (int i4 = 2; i4 < 10; i4 += 2) {
            tmp[i4] = tmp[i4] - ((long) (67108863 & mask2));
            tmp[i4 + 1] = tmp[i4 + 1] - highMask;
        }
        for (int i5 = 0; i5 < 10; i5++) {
            // Moves each limb to its bit position in the start byte from byteOffsets.
            tmp[i5] = tmp[i5] << byteShifts[i5];
        }
        byte[] s = new byte[32];
        for (int i6 = 0; i6 < 10; i6++) {
            int off = byteOffsets[i6];
            // Bytes are written little-endian. Neighbouring limbs share a boundary byte, so OR
            // merges their bits.
            s[off] = (byte) (s[off] | (tmp[i6] & 255));
            s[off + 1] = (byte) (s[off + 1] | ((tmp[i6] >> 8) & 255));
            s[off + 2] = (byte) (s[off + 2] | ((tmp[i6] >> 16) & 255));
            s[off + 3] = (byte) (s[off + 3] | ((tmp[i6] >> 24) & 255));
        }
        return s;
    }


    /**
     * 创建指定大小的数组
     */
    public static final Object[] createObjectArray(int size) {
        // A size of zero is valid and gives an empty array; a negative size throws.
        boolean valid = true;
        if (!(size >= 0)) {
            valid = false;
        }
        if (valid) {
            return new Object[size];
        }
        throw new IllegalArgumentException("capacity must be non-negative.".toString());
    }

    /**
     * 二分查找
     */
    public static int binarySearchInt(int size, int key, int[] values) {
        // The first size entries of values must be sorted ascending. With duplicates, any matching
        // index may come back.
        int min = 0;
        int max = size - 1;

        while (min <= max) {
            // The unsigned shift keeps the midpoint right even if min+max overflows int.
            int mid = (min + max) >>> 1;
            int midVal = values[mid];

            if (midVal < key) {
                min = mid + 1;
            } else if (midVal > key) {
                max = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // Encodes the insertion point as -(point+1). For example, in {1,3,5} with key 4, min ends
        // at 2, so the method returns -3.
        return -(min + 1); // key not found.
    }

    /**
     * 二分查找
     */
    public static int binarySearchLong(@NonNull long[] values, int size, long key) {
        // Same contract as binarySearchInt, on a long array, with the array passed first.
        int min = 0;
        int max = size - 1;

        while (min <= max) {
            int mid = (min + max) >>> 1;
            long midVal = values[mid];

            if (midVal < key) {
                min = mid + 1;
            } else if (midVal > key) {
                max = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return -(min + 1); // key not found.
    }

    /**
     * 取消上下文中的任务
     */
    public static final void cancelJob(@NonNull CoroutineContext context, @Nullable CancellationException cause) {
        // A context with no Job is left as it is.
        Job job = context.get(Job.Key);
        if (job != null) {
            job.cancel(cause);
        }
    }

    /**
     * 检查非负数
     */
    public static void checkNonNegative(int num, @NonNull String message) {
        if (num < 0) {
            throw new IllegalArgumentException(message + " cannot be negative but was: " + num);
        }
    }

    /**
     * 根据类型创建实例
     */
    public static CornerTreatment createCallbackFactory(int id) {
        // Only 1 selects the cut corner; 0 and every other value give the rounded one.
        return switch (id) {
            case 0 -> new RoundedCornerTreatment();
            case 1 -> new CutCornerTreatment();
            default -> new RoundedCornerTreatment();
        };
    }

    /**
     * 从摄像头访问异常中获取摄像头不可用异常
     */
    public static CameraUnavailableException toCameraUnavailable(CameraAccessExceptionCompat cause) {
        // Keeps the original exception as the cause along with its reason code.
        int reason = cause.getReason();
        return new CameraUnavailableException(reason, cause);
    }

    /**
     * 判断是否相等，忽略大小写
     */
    public static final boolean equalsCharIgnoreCase(char c1, char c2, boolean ignoreCase) {
        if (c1 == c2) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Lowercasing the uppercase forms also matches characters whose uppercase forms differ but
        // whose lowercase forms agree.
        char upperCase1 = Character.toUpperCase(c1);
        char upperCase2 = Character.toUpperCase(c2);
        return upperCase1 == upperCase2 || Character.toLowerCase(upperCase1) == Character.toLowerCase(upperCase2);
    }

    /**
     * 获取拦截的 Continuation
     */
    @NonNull
    public static final Continuation getIntercepted(@NonNull Continuation continuation) {
        Continuation result;
        Preconditions2.checkParameterNotNull(continuation, "<this>");
        // Only ContinuationImpl has intercepted(); any other continuation is returned as it is.
        ContinuationImpl continuationImpl = continuation instanceof ContinuationImpl ? (ContinuationImpl) continuation : null;
        if (continuationImpl != null) {
            result = continuationImpl.intercepted();
        } else {
            // Continuations that are not ContinuationImpl are returned unchanged and nothing is
            // cached.
            result = continuation;
        }
        return result;
    }

    /**
     * 记录指标
     */
    public static void recordMetric(int metricType, int value) {
        // Type 1 is always dropped before the registry is read.
        if (metricType == 1)
            return;

        // Every analytics helper below does nothing when the registry has no initializer.
        ModuleInitializer service = ModuleRegistry.getInstance().initializer;
        if (service != null) {
            service.logViewAd(metricType, value);
        }
    }

    /**
     * 记录异常
     */
    public static void logException(String logTag, RuntimeException exception) {
        // An empty or null tag returns before the debug log too, so nothing is recorded at all.
        if (TextUtils.isEmpty(logTag)) {
            return;
        }

        // Builds the tag, then the exception text, then at most five frames, each as "Class.method
        // line" on its own line.
        String content = android.support.v4.media.Builders.stringBuilder(logTag, "\n").append(exception.toString()).toString();
        StackTraceElement[] st = exception.getStackTrace();
        for (int i = 0; i < st.length && i < 5; i++) {
            StackTraceElement ele = st[i];
            content = android.support.v4.media.Builders.stringBuilder(content, "\n").append(ele.getClassName()).append(".")
                    .append(ele.getMethodName()).append(" ").append(ele.getLineNumber()).toString();
        }

        ModuleInitializer service = ModuleRegistry.getInstance().initializer;
        if (service != null) {
            service.logException(content);
        }
        // Written to the debug log even when no initializer is present.
        DebugLog.log("b1", "logException " + content);
    }

    /**
     * 设置用户 ID
     */
    public static void setUserId(String userId) {
        // Empty IDs and case-insensitive repeats of the last ID are dropped.
        if (TextUtils.isEmpty(userId) || userId.equalsIgnoreCase(lastUserId)) {
            return;
        }
        // Stored before the initializer check, so an ID seen while no initializer existed is still
        // treated as a repeat later.
        lastUserId = userId;

        ModuleInitializer service = ModuleRegistry.getInstance().initializer;
        if (service != null) {
            service.logScreenName(userId);
        }
    }

    /**
     * 记录服务操作
     */
    public static void logServiceAction(int action, String key) {
        // Only the action equal to the configured value is forwarded.
        if (ConfigMgr.getInstance().getConfigLong("v2_log_service_action", 0L) != action) {
            return;
        }

        try {
            ModuleInitializer service = ModuleRegistry.getInstance().initializer;
            if (service != null) {
                service.logServiceLog(key);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 记录自定义事件
     */
    public static void logCustomEvent(String eventCategory, String eventName) {
        ModuleInitializer service = ModuleRegistry.getInstance().initializer;
        if (service != null) {
            service.logSetting(eventCategory, eventName);
        }
    }

    /**
     * 跟踪屏幕截图
     */
    public static void trackScreenCapture(boolean asyncCall) {
        // Keeps a per-day count in the "GaTracker" preferences, using a last-time stamp and a
        // count.
        SharedPreferences sp = app.util.AppUtils.appContext.getSharedPreferences("GaTracker", Context.MODE_PRIVATE);
        long lastTime = sp.getLong("ScreenCaptureLastTime", -1);
        int count = sp.getInt("ScreenCaptureCount", 0);
        // A stamp that is not from today, including -1 for never, closes the old day. For example,
        // a count of 3 from yesterday is reported, and a call with true today leaves the count at
        // 1.
        if (!DateUtils.isToday(lastTime)) {
            if (lastTime != -1 && count > 0) {
                ModuleInitializer service = ModuleRegistry.getInstance().initializer;
                if (service != null) {
                    service.logFinishScreenCapture(count);
                }
            }
            count = 0;
        }
        // A call with false still rewrites today's stamp, so it starts a new day at zero without
        // counting.
        if (asyncCall) {
            count++;
        }

        // The two writes use separate editors and each applies asynchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("ScreenCaptureLastTime", System.currentTimeMillis());
        editor.apply();
        editor = sp.edit();
        editor.putInt("ScreenCaptureCount", count);
        editor.apply();
    }

    /**
     * 记录报价墙
     */
    public static void logOfferwall(int offerwall) {
        ModuleInitializer service = ModuleRegistry.getInstance().initializer;
        if (service != null) {
            // For example, 5 is sent as "OW_5_Google Play".
            service.logWeatherStatus("OW_" + offerwall + "_Google Play");
        }
    }

    /**
     * 判断是否为非安全方法
     */
    public static boolean isNonSafeMethod(@NonNull String method) {
        // Case-sensitive, so "get" counts as non-safe; only exact "GET" and "HEAD" are excluded.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /**
     * 填充 null
     */
    public static final void fillNull(int fromIndex, int toIndex, @NonNull Object[] array) {
        Preconditions2.checkParameterNotNull(array, "<this>");
        // fromIndex is inclusive and toIndex exclusive; when fromIndex is at least toIndex,
        // nothing changes.
        for (int i = fromIndex; i < toIndex; i++) {
            array[i] = null;
        }
    }

    /**
     * 更新可绘制偏移量
     */
    public static void updateDrawableOffset(View view) {
        Drawable background = view.getBackground();
        // A null background or any other drawable type is ignored.
        if (background instanceof MaterialShapeDrawable) {
            updateParentOffset(view, (MaterialShapeDrawable) background);
        }
    }

    public void logVerbose(String message) {
        // Level 2 is Log.VERBOSE, so this prints only when the system setting allows it.
        if (canLog(2)) {
            Log.v("FirebaseCrashlytics", message, null);
        }
    }

    public void logWarning(String message, Exception exception) {
        // Level 5 is WARN, which canLog always allows.
        if (canLog(5)) {
            Log.w("FirebaseCrashlytics", message, exception);
        }
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config) {
        // Passes every configuration field straight to the framework helper.
        return new FrameworkSQLiteOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory,
                config.allowDataLossOnRecovery);
    }

    /**
     * 级别不低于 INFO 时总是记录，否则按系统日志设置
     */
    public boolean canLog(int level) {
        // Levels 4 (INFO) and above always pass; lower levels depend on Log.isLoggable for the
        // tag.
        return 4 <= level || Log.isLoggable("FirebaseCrashlytics", level);
    }

    @Override
    public int getAmount() {
        // A fixed amount of 1.
        return 1;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public Object construct() {
        // Each call returns a new, empty deque.
        return new ArrayDeque<>();
    }

    public void logDebug(String message) {
        // Level 3 is Log.DEBUG, so this prints only when the system setting allows it.
        if (canLog(3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
    }

    /**
     * The int argument is ignored; this acts the same as the no-argument constructor.
     */
    public AppUtils(int i) {
    }

    public AppUtils() {
    }
}
