package com.valvirex.android.rest.model.delete;

import java.io.Serializable;

/**
 * The reply of user/destroy/check: whether the account still has bound devices or belongs to an
 * enterprise, each check passed or not.
 */
public class DeleteCheckResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public BindNemo bindNemo;

    public InEnterprise inEnterprise;

    public static class BindNemo implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean passed;

        public boolean isPassed() {
            return passed;
        }
    }

    public static class InEnterprise implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean passed;

        public boolean isPassed() {
            return passed;
        }
    }
}
