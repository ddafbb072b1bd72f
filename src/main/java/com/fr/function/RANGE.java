/*
 * Builds an array of integers or dates. run picks rangeDate when the first argument is a Date and
 * rangeNumber otherwise. Both return Primitive.ERROR_NAME for unparsable input or a zero step.
 * rangeNumber adds values one at a time and calls memoryCheck as the array grows, so a huge range
 * can be interrupted by the memory alarm processor; an OutOfMemoryError while building is caught
 * in run and becomes ERROR_NAME.
 */
package com.fr.function;

import com.fr.cache.list.IntList;
import com.fr.function.interruption.RangeConditionScene;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.interruption.Condition;
import com.fr.interruption.Conditions;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.Function;

import java.util.Date;

/**
 * 产生数组函数，生成大量数据时若内存不足，中断计算不影响sheet其它单元格的计算
 */
public class RANGE extends AbstractFunction {

    @Override
    public Object run(Object[] args) {

        // With no arguments there is nothing to range over, so the name error is returned at once.
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        try {
            if (args[0] instanceof Date) {
                return rangeDate(args);
            } else {
                return rangeNumber(args);
            }
        } catch (OutOfMemoryError e) {
            // The Error is logged and swallowed here, so a failed allocation yields ERROR_NAME for
            // this result instead of propagating.
            log(e.getMessage(), e);
            return Primitive.ERROR_NAME;
        }
    }


    /*
    * args[0] -- 开始值
    * args[1] -- 结束值
    * args[2] -- 步长
    * 步长为无穷小容易形成大数组，因此在生成大数组过程中做内存检查，不够抛异常
    * */
    private Object rangeNumber(Object[] args) {
        // endNumber is an exclusive loop bound; it is moved one past the user's end value in the
        // step direction so that value itself is included.
        int startNumber = 1;
        int endNumber = 1;
        int step = 1;

        try {
            if (args.length == 1) {
                // With one argument n the range is 1..n with step 1: RANGE(5) sets endNumber to 6
                // and yields 1,2,3,4,5, while RANGE(0) yields an empty array.
                endNumber = GeneralUtils.objectToNumber(args[0].toString(), true).intValue() + 1;
            } else if (args.length >= 2) {
                if (args.length > 2) {
                    // The step is parsed before the bounds because its sign decides how endNumber
                    // is adjusted; intValue drops any fraction.
                    step = GeneralUtils.objectToNumber(args[2].toString(), true).intValue();
                }
                startNumber = GeneralUtils.objectToNumber(args[0].toString(), true).intValue();
                // RANGE(1,10,3) gives endNumber 11 and emits 1,4,7,10; RANGE(10,1,-3) gives
                // endNumber 0 and emits 10,7,4,1. A step pointing away from the end gives an empty
                // array.
                endNumber = GeneralUtils.objectToNumber(args[1].toString(), true).intValue() + (step > 0 ? 1 : -1);
            }
        } catch (NullPointerException | NumberFormatException e) {
            log(e.getMessage(), e);
            return Primitive.ERROR_NAME;
        }

        // A zero step could never reach the bound, so it is rejected before either loop starts.
        if (step == 0) {
            return Primitive.ERROR_NAME;
        }

        FArray numbers = new FArray();//存储类型,可以是数组,或单元格区域
        int index = 0;
        // One condition is fetched per call and reused by every memoryCheck, which sets its metric
        // to the running element count.
        Condition<Integer> condition = Conditions.get(RangeConditionScene.RANGE);
        if (step > 0) {
            for (int i = startNumber; i < endNumber; i += step) {
                numbers.add(i);
                ++index;
                memoryCheck(index, condition);
            }
        } else {
            for (int i = startNumber; i > endNumber; i += step) {
                numbers.add(i);
                ++index;
                memoryCheck(index, condition);
            }
        }
        return numbers;
    }

    private void memoryCheck(int index, Condition<Integer> condition) {
        // index & 8191 is zero only on multiples of 8192, so the alarm check runs once per 8192
        // added elements, not on every add.
        if ((index & 8191) == 0) {
            condition.setMetric(index);
            MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet(condition);
        }
    }

    /*
    * args[0] -- 开始日期
    * args[1] -- 结束日期
    * args[2] -- 步长
    * */
    private Object rangeDate(Object[] args) {
        Date startDate = DateUtils.createDate(2009, 10, 23);
        Date endDate = DateUtils.createDate(2009, 10, 23);
        int step = 1;

        try {
            if (args.length == 1) {
                // A single date yields a one-element array holding that date; no step is read.
                return new FArray(new Date[]{(Date) args[0]});
            } else if (args.length >= 2) {
                if (args.length > 2) {
                    step = GeneralUtils.objectToNumber(args[2].toString(), true).intValue();
                }
                startDate = (Date) args[0];
                endDate = (Date) args[1];
            }
        } catch (NullPointerException | NumberFormatException e) {
            log(e.getMessage(), e);
            return Primitive.ERROR_NAME;
        }

        if (step == 0) {
            return Primitive.ERROR_NAME;
        }

        // The gap between the dates in the "d" unit is the last offset. Like rangeNumber, the
        // bound passed to IntList.range is pushed one further in the step direction, and each
        // offset is added to startDate.
        long interval = DateUtils.subtractDate(endDate, startDate, "d");
        int length = (int) interval;

        int[] indexes = IntList.range(0, length + (step > 0 ? 1 : -1), step);

        Date[] dates = new Date[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            dates[i] = DateUtils.datePlusInteger(startDate, indexes[i]);
        }

        return new FArray(dates);

    }

    public Type getType() {
        return Function.ARRAY;
    }
}
