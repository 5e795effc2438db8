package command

/** Commands that a service's notification actions send to it. */
enum class ServiceCommand {
    STOP,
}
