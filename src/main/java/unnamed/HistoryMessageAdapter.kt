package unnamed

/**
 * Holder the conversation-history screen keeps for its message list; the screen only fetches
 * the history and never creates one.
 */
class HistoryMessageAdapter
