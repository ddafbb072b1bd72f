package com.fr.stable.fun;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.Filter;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Mutable;

import java.util.List;
import java.util.Map;

/**
 * A short message service of a plugin, used in place of the market's for the numbers it accepts.
 */
public interface SMSServiceProvider extends Mutable {

    String MARK_STRING = "SMSServiceProvider";

    /**
     * @return the filter of the numbers this service sends to; it is given the number wrapped
     */
    Filter<ObjectHolder> selector();

    /**
     * Sends the service's test message to the number.
     */
    Response sendTest(String mobile);

    /**
     * Sends the template of the service to one number.
     *
     * @param template the service's template, mapped from the program's template id
     * @param header   the user or sender the message is filed under
     */
    Response send(String template, String mobile, JSONObject param, String header) throws Exception;

    /**
     * Sends the template text to several numbers, the i-th number with the i-th parameters.
     */
    Response batchSendSMS(String template, List<String> mobiles, JSONArray params, List<String> headers) throws Exception;

    /**
     * @return the service's templates by the program's template id
     */
    Map<String, String> mapping();

    /**
     * How a send ended: "success" or another status, the service's message and its whole reply.
     */
    class Response {

        private final String status;
        private final String msg;
        private final JSONObject content;

        public Response(String status, String msg, JSONObject content) {
            this.status = status;
            this.msg = msg;
            this.content = content;
        }

        public String getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public JSONObject getContent() {
            return content;
        }
    }
}
