/*
 * Maps the numeric status of a single reply statement to a string resource describing it. The
 * codes fall into a few groups: SUCCESS and a few general errors, printer error codes written as
 * hex literals, and a set of negative FM_ codes. getByCode turns the code text taken from a
 * statement line into one of these values, falling back to UNKNOWN_ERROR. PegasResult uses the
 * resulting description when it builds a comment for a script error.
 */
package cz.solmetro.amber.printing.printer.pegas.result;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;

public enum StatementResultType
{
    /**
     * The value getByCode returns when the text does not parse or matches no code, so
     * StatementResult.getType never yields null.
     */
    UNKNOWN_ERROR(-1, R.string.statement_result_unknown_error),
    /**
     * The only value PegasResult.getFirstError treats as success; every other value marks the
     * statement as failed.
     */
    SUCCESS(0, R.string.statement_result_success),
    /**
     * A distinct negative code, so it cannot collide with the non-negative printer codes.
     */
    UNSPECIFIED_ERROR(-9999, R.string.statement_result_unspecified_error),

    DATA_NOT_FOUND(4, R.string.statement_error_data_not_found),

    /**
     * Written in hex, while getByCode parses decimal text: the code string "32" selects this
     * value, because 0x20 is 32.
     */
    X20(0x20, R.string.statement_error_wrong_number_of_parameters_in_command),

    X21(0x21, R.string.statement_error_parameter_in_command_is_invalid),

    X22(0x22, R.string.statement_error_used_payment_method_is_not_defined_in_fiscal_printer),

    X23(0x23, R.string.statement_error_invalid_total_price_parameter),

    X24(0x24, R.string.statement_error_value_of_total_price_divided_by_minimal_coin_value_is_not_an_integer),

    X25(0x25, R.string.statement_error_description_of_payment_method_was_not_defined),

    X26(0x26, R.string.statement_error_parameter_of_total_price_or_offered_amount_is_invalid),

    X27(0x27, R.string.statement_error_parameter_of_exchange_rate_in_payment_method_is_invalid),

    X28(0x28, R.string.statement_error_parameter_of_description_in_payment_method_is_invalid),

    /**
     * 0x2A is 42, so "42" in a statement line maps here.
     */
    X2A(0x2A, R.string.statement_error_used_payment_method_cant_issue_cash),

    X30(0x30, R.string.statement_error_printer_is_not_connected),

    X31(0x31, R.string.statement_error_password_used_in_commnad_is_incorrect),

    X32(0x32, R.string.statement_error_fiscal_printer_is_already_fiscalized),

    X33(0x33, R.string.statement_error_shift_opening_declined_daily_report_was_already_printed_on_actual_date),

    X34(0x34, R.string.statement_error_uknown_or_not_allowed_command),

    X35(0x35, R.string.statement_error_fiscalization_declined_fiscal_memory_is_not_connected_or_is_already_fiscalized),

    X40(0x40, R.string.statement_error_time_out),

    X41(0x41, R.string.statement_error_invalid_bcc_from_pc),

    X42(0x42, R.string.statement_error_date_and_time_format_is_invalid),

    X43(0x43, R.string.statement_error_invalid_line_numbering),

    X46(0x46, R.string.statement_error_setting_date_above_date_of_last_daily_report_is_not_allowed),

    X50(0x50, R.string.statement_error_fiscal_memory_is_not_connected),

    X51(0x51, R.string.statement_error_invalid_fiscal_memory),

    X52(0x52, R.string.statement_error_fiscal_memory_is_full_or_limits_are_exhausted),

    X53(0x53, R.string.statement_error_fiscal_memory_is_not_fiscalized),

    X54(0x54, R.string.statement_error_micro_sd_card_is_not_inserted),

    X55(0x55, R.string.statement_error_invalid_micro_sd_card),

    X56(0x56, R.string.statement_error_fiscal_display_is_not_connected),

    X57(0x57, R.string.statement_error_error_writing_to_micro_sd_card),

    X58(0x58, R.string.statement_error_error_writing_to_fiscal_memory),

    X59(0x59, R.string.statement_error_micro_sd_card_is_full),

    X60(0x60, R.string.statement_error_invalid_parameter_in_command),

    X61(0x61, R.string.statement_error_receipt_print_is_not_allowed_until_daily_report_is_done),

    X62(0x62, R.string.statement_error_service_inspection_need_confirmation),

    X63(0x63, R.string.statement_error_near_end_of_fiscal_memory_capacity_need_confirmation),

    X64(0x64, R.string.statement_error_password_change_is_not_allowed_hardware_switch_is_in_reset_position),

    X65(0x65, R.string.statement_error_daily_report_is_not_allowed_second_shif_is_opened_in_this_date),

    X66(0x66, R.string.statement_error_service_inspection_is_not_allowed),

    X67(0x67, R.string.statement_error_spi_was_not_identified_device_state_is_s120),

    X68(0x68, R.string.statement_error_write_to_spi_failed_device_state_is_s121),

    X69(0x69, R.string.statement_error_write_to_micro_sd_card_failed_device_state_is_s122),

    /**
     * Lowercase hex letters give the same numbers: 0x6a is 106.
     */
    X6A(0x6a, R.string.statement_error_fault_rtc__device_state_is_s123),

    X6B(0x6b, R.string.statement_error_write_to_fiscal_memory_failed_device_state_is_s124),

    X6C(0x6c, R.string.statement_error_init_of_fiscal_printer_failed_id_of_last_daily_report_in_fiscal_memory_and_micro_sd_card_is_not_identical),

    X6D(0x6d, R.string.statement_error_crc_check_failed),

    /**
     * This and X83 use separate resources for what look like similar messages, so each code keeps
     * its own text.
     */
    X81(0x81, R.string.statement_error_payment_method_offered_amount_divided_by_minimal_coin_is_not_an_integer1),

    X82(0x82, R.string.statement_error_minimal_coin_is_lower_than_0_01),

    X83(0x83, R.string.statement_error_payment_method_offered_amount_divided_by_minimal_coin_is_not_an_integer2),

    X84(0x84, R.string.statement_error_invalid_minimal_coin_setting),

    X85(0x85, R.string.statement_error_issued_cash_is_not_allowed_on_this_payment_method),

    /**
     * The FM_ codes are negative and lie from -10001 down to -10105, apart from every other code,
     * so a parsed value selects at most one of them.
     */
    FM_UNSPECIFIED_ERROR(-10001, R.string.statement_error_fm_unspecified_error),
    FM_ASYNC_ERROR(-10002, R.string.statement_error_fm_async_error),
    FM_IO_ERROR(-10003, R.string.statement_error_fm_io_error),
    FM_SYSTEM_INTERRUPTED_ERROR(-10004, R.string.statement_error_fm_system_interrupted_error),
    FM_UNSUPPORTED_OPERATION(-10005, R.string.statement_error_fm_unsupported_operation),
    FM_NOT_READY_TO_RECEIVE_DATA(-10006, R.string.statement_error_fm_not_ready_to_receive_data),
    FM_COM_PORT_IN_USE_ERROR(-10100, R.string.statement_error_fm_com_port_in_use_error),
    FM_COM_PORT_NOT_EXIST_ERROR(-10101, R.string.statement_error_fm_com_port_not_exist_error),
    FM_UNSUPPORTED_COMM_OPERATION(-10102, R.string.statement_error_fm_unsupported_comm_operation),
    FM_COM_PORT_NOT_READY(-10103, R.string.statement_error_fm_com_port_not_ready),
    FM_BAD_LOGO_FORMAT(-10104, R.string.statement_error_fm_bad_logo_format),
    FM_NOT_CONNECTED(-10105, R.string.statement_error_fm_not_connected);

    /**
     * Compared by getByCode with the number parsed from the statement code; all codes are
     * distinct, so at most one value can match.
     */
    private final int _code;
    /**
     * Android string resource id, resolved through a Context where the comment is built.
     */
    private final int _descriptionResId;

    private StatementResultType(final int code, final int descriptionResId)
    {
        _code = code;
        _descriptionResId = descriptionResId;
    }

    public int getCode()
    {
        return _code;
    }

    public int getDescripsionResId()
    {
        return _descriptionResId;
    }

    /**
     * Example: "0" gives SUCCESS, "4" gives DATA_NOT_FOUND, "7" matches nothing and stays
     * UNKNOWN_ERROR, and "ab" makes parseInt throw, which is logged and also gives UNKNOWN_ERROR.
     */
    public static StatementResultType getByCode(final String codeStr)
    {
        StatementResultType result = UNKNOWN_ERROR;
        try
        {
            // Decimal parsing only; a sign is accepted, so "-10105" reaches FM_NOT_CONNECTED.
            final int code = Integer.parseInt(codeStr);
            for (final StatementResultType value : values())
            {
                // The loop does not stop at a match, but with unique codes the result is the same
                // as stopping at the first one.
                if (value.getCode() == code) result = value;
            }
        }
        catch (final Exception e)
        {
            // Catching every exception keeps parse failures from escaping: the caller still gets a
            // value and the problem only reaches the log.
            LogMessage.logException("Printing", "Error parsing code " + codeStr + " to StatementResultType", e);
        }
        return result;
    }

}
