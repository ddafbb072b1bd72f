package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 长度单位的基类, 内部统一以FU(FineReportUnit)存储长度
 */
public abstract class UNIT implements FCloneable, Serializable {

    public static final int PT_PER_INCH = 72;

    /**
     * ZERO is an FU created in the base class, and FU.getCache returns it for length 0.
     */
    public static final FU ZERO = new FU(0L);

    // 标准单位FU的长度
    private final long fu;

    /**
     * 标准单位FU的构造
     *
     * @param fu 长度, 单位为FU
     */
    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * 扩展单位(CM/MM/INCH/PT)的构造
     *
     * @param value 长度, 如此处是cm, 则元数据为cm, 根据scaleNumber转为标准单位
     */
    protected UNIT(float value) {
        // The string form of the float keeps its printed digits rather than its binary error.
        // longValue drops the fraction before the scale multiplication, and this calls subclass
        // methods before the subclass constructor has run.
        this.fu = new BigDecimal("" + value).multiply(getScaleNumber()).longValue() * getMoreFUScale();
    }

    protected abstract BigDecimal getScaleNumber();

    protected abstract long getMoreFUScale();

    /**
     * Returns the value of current Unit in pixel measurements.
     * <p/>
     * 当前长度按像素计算
     *
     * @param sr Screen Resolution of DPI. 定义输出像素工具的DPI
     * @return pix
     */
    public int toPixI(int sr) {
        // 36576 * 100 = 3657600 FU per inch. Multiplying first keeps precision, but fu * sr can
        // overflow long for very large lengths.
        return (int) (this.fu * sr / 36576L / 100);
    }

    public static int toPixI(long fu, int sr) {
        return (int) (fu * sr / 36576L / 100);
    }

    /**
     * Returns the value of current Unit in pixel measurements.
     * <p/>
     * 当前长度按像素计算
     *
     * @param sr Screen Resolution of DPI. 定义输出像素工具的DPI
     * @return pix
     */
    public float toPixF(int sr) {
        // This is the same FU-per-inch conversion in float arithmetic, with no truncation to a
        // whole pixel.
        return (this.fu * sr) / 100f / 36576f;
    }

    /**
     * Returns the value of current Unit in pixel measurements.
     * <p/>
     * 当前长度按像素计算
     *
     * @param sr Screen Resolution of DPI. 定义输出像素工具的DPI
     * @return pix
     */
    public double toPixD(int sr) {
        return (this.fu * sr) / 100d / 36576d;
    }

    /**
     * 返回设定的长度值，单位为FU
     *
     * @return 长度
     */
    public long toFU() {
        return fu;
    }

    /**
     * true if current value < 0.
     *
     * @return true if current value < 0.
     */
    public boolean less_than_zero() {
        return fu < 0;
    }

    /**
     * true if current value == 0.
     *
     * @return true if current value == 0.
     */
    public boolean equal_zero() {
        return fu == 0;
    }

    /**
     * true if current value > 0.
     *
     * @return true if current value > 0.
     */
    public boolean more_than_zero() {
        return fu > 0;
    }

    /**
     * true if current value >= 0.
     *
     * @return true if current value >= 0.
     */
    public boolean more_than_or_equal_zero() {
        return fu >= 0;
    }

    /**
     * true if current value <= 0.
     */
    public boolean less_than_or_equal_zero() {
        return fu <= 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }

    public float toCMValue4Scale2() {
        // The integer division truncates first: 1 cm = 1440000 FU, and 1440000 / 14400 / 100 gives
        // 1.0, so only two decimals survive.
        return (fu / 14400L / 100f);
    }

    public float toINCHValue4Scale3() {
        // The value is multiplied by 10 before dividing, so 3657600 FU gives 1000 / 1000f = 1.0
        // inch with three decimals.
        return fu * 10 / 36576L / 1000f;
    }

    public float toMMValue4Scale2() {
        // 1 mm = 144000 FU. Integer division first leaves two decimals.
        return (fu / 1440L / 100f);
    }

    public float toPTValue4Scale2() {
        // 1 pt = 508 FU, so 50800 FU gives 1.0 pt, truncated to two decimals.
        return (fu / 508L / 100f);
    }

    public boolean equals(Object obj) {

        // Any two UNIT subclasses of equal length match here, but the subclass overrides restrict
        // equality to their own type.
        return (obj instanceof UNIT) && ((UNIT) obj).fu == this.fu;
    }


    /**
     * 重载运算符+（当前值和另一个值相加）
     *
     * @param other 另一个值
     * @return 相加的结果
     */
    public FU add(UNIT other) {
        // A null operand is treated as zero. The result is always an FU whatever this object's
        // type, and the sum may overflow long.
        if (other == null) {
            return FU.getInstance(this.fu);
        }
        return FU.getInstance(this.fu + other.toFU());
    }

    /**
     * 重载运算符-（当前值和另一个值相减）
     *
     * @param other 另一个值
     * @return 相减结果
     */
    public FU subtract(UNIT other) {
        if (other != null) {
            return FU.getInstance(this.fu - other.toFU());
        }
        return FU.getInstance(fu);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 获取u1 和 u2 中较大的一个
     *
     * @param u1 一个长度
     * @param u2 另一个长度
     * @return 较大的长度
     */
    public static UNIT max(UNIT u1, UNIT u2) {
        // Null counts as absent, so the other value is returned. On a tie the second argument
        // wins.
        if (u1 != null && u2 != null) {
            if (u1.toFU() > u2.toFU()) {
                return u1;
            } else {
                return u2;
            }
        } else if (u1 == null) {
            return u2;
        } else {
            return u1;
        }
    }

    /**
     * 返回较小的长度
     *
     * @param u1 一个长度
     * @param u2 另一个长度
     * @return 较小的长度
     */
    public static UNIT min(UNIT u1, UNIT u2) {
        if (u1 != null && u2 != null) {
            // On a tie the first argument is returned. If both are null the result is null.
            if (u1.toFU() > u2.toFU()) {
                return u2;
            } else {
                return u1;
            }
        } else if (u1 == null) {
            return u2;
        } else {
            return u1;
        }
    }

    public int hashCode() {
        // This folds the high 32 bits into the low ones as Long.hashCode does, plus 10. It stays
        // consistent with equals because it uses only fu.
        return 10 + (int) (fu ^ (fu >>> 32));
    }

    public String toString() {
        return this.getClass().getName() + "[fu=" + fu + "]";
    }

}
