// Stand-in for the host's query criteria: which columns a select filters, groups, aggregates, returns and orders by, and paging.
package com.company.product.dao.data;

import com.company.product.data.Ordering;

/**
 * Column arrays hold column names (see {@code RowUtils.buildColumns}); a null array means the
 * criterion is not set.
 */
public final class DaoCriteria {

    private final String[] filterColumns;
    private final String[] groupColumns;
    private final String[] maxColumns;
    private final String[] countColumns;
    private final String[] outColumns;
    private final String[] orderColumns;
    private final Ordering order;
    private final Long offset;
    private final Long limit;

    private DaoCriteria(Builder builder) {
        filterColumns = builder.filterColumns;
        groupColumns = builder.groupColumns;
        maxColumns = builder.maxColumns;
        countColumns = builder.countColumns;
        outColumns = builder.outColumns;
        orderColumns = builder.orderColumns;
        order = builder.order;
        offset = builder.offset;
        limit = builder.limit;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String[] getFilterColumns() {
        return filterColumns;
    }

    public String[] getGroupColumns() {
        return groupColumns;
    }

    public String[] getMaxColumns() {
        return maxColumns;
    }

    public String[] getCountColumns() {
        return countColumns;
    }

    public String[] getOutColumns() {
        return outColumns;
    }

    public String[] getOrderColumns() {
        return orderColumns;
    }

    public Ordering getOrder() {
        return order;
    }

    public Long getOffset() {
        return offset;
    }

    public Long getLimit() {
        return limit;
    }

    public static final class Builder {
        private String[] filterColumns;
        private String[] groupColumns;
        private String[] maxColumns;
        private String[] countColumns;
        private String[] outColumns;
        private String[] orderColumns;
        private Ordering order;
        private Long offset;
        private Long limit;

        public Builder setFilterColumns(String[] filterColumns) {
            this.filterColumns = filterColumns;
            return this;
        }

        public Builder setGroupColumns(String[] groupColumns) {
            this.groupColumns = groupColumns;
            return this;
        }

        /**
         * Columns selected as their maximum, under their own name.
         */
        public Builder setMaxColumns(String[] maxColumns) {
            this.maxColumns = maxColumns;
            return this;
        }

        public Builder setCountColumns(String[] countColumns) {
            this.countColumns = countColumns;
            return this;
        }

        /**
         * The columns returned; all columns when not set.
         */
        public Builder setOutColumns(String[] outColumns) {
            this.outColumns = outColumns;
            return this;
        }

        public Builder setOrderColumns(String[] orderColumns) {
            this.orderColumns = orderColumns;
            return this;
        }

        public Builder setOrder(Ordering order) {
            this.order = order;
            return this;
        }

        public Builder setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLimit(long limit) {
            this.limit = limit;
            return this;
        }

        public Long getOffset() {
            return offset;
        }

        public Long getLimit() {
            return limit;
        }

        public DaoCriteria build() {
            return new DaoCriteria(this);
        }
    }
}
