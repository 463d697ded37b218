package storage

/**
 * One call as logged in RecentCalls: number, formatted time, name, type and category code.
 * duplicity is "1" for a repeat within a few minutes, else "0" (filled when read back).
 */
class CallInfo(var number: String, var time: String, var name: String, var type: String,
               var code: String, var duplicity: String = "")
