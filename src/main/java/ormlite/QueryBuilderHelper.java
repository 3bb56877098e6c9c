/*
 * Builds raw SQL LIKE conditions for ORMLite where clauses that match the filter text anywhere in
 * a column.
 */
package ormlite;

import com.j256.ormlite.stmt.Where;

public class QueryBuilderHelper {
    public static String escapeLikeValue(CharSequence value) {
        // Quotes are doubled for the SQL literal. The backslash is doubled before % and _ get
        // theirs, or those new backslashes would be doubled too. For example, 50%_a'b becomes
        // 50\%\_a''b.
        return value.toString().replace("'", "''").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    public static <T, ID> void addLike(Where<T, ID> where, String fieldName, CharSequence filter) {
        addLikeImpl(where, fieldName, "%" + escapeLikeValue(filter) + "%");
    }

    private static <T, ID> void addLikeImpl(Where<T, ID> where, String fieldName, String value) {
        where.raw("`" + fieldName + "` LIKE '" + value + "' ESCAPE '\\'");
    }
}
