package app.account.db;

/**
 * Room DAO of the account tables; AccountDatabase is its generated implementation. Nothing queries
 * it yet.
 */
public abstract class AccountDao {
}
