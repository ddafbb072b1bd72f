package com.fr.intelli.pretreatment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AbsConvertAbleResultTest {

    /**
     * A result type as a pretreatment job names it in {@link PretreatmentJobPara#resultType}.
     */
    public static class ListResult extends AbsConvertAbleResult<List<String>> {
        @Override
        protected List<String> buildResult(List<String> list) {
            return list;
        }
    }

    @Test
    public void convertsBracketedItems() throws Exception {
        AbsConvertAbleResult<?> result = PretreatmentJobPara.create().resultType(ListResult.class).getResultType().newInstance();
        assertEquals(Collections.singletonList("a"), result.convert("[a]"));
        assertEquals(Arrays.asList("a", "b"), result.convert("[a,b]"));
        assertEquals(Collections.emptyList(), result.convert("[]"));
        assertEquals(Collections.emptyList(), result.convert("a,b"));
    }
}
