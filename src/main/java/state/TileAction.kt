package state

/** What a tile or shortcut asks TempActivity for. */
enum class TileAction {
    START,
    STOP,
    TOGGLE,
}
