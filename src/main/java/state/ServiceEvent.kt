package state

/** The remote service's lifecycle broadcasts. */
enum class ServiceEvent {
    SERVICE_CREATED,
    SERVICE_DESTROYED,
}
