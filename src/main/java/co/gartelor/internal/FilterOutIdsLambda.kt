/*
 * Returns a copy of the DTO without the events whose id is in the set; its other fields are
 * unchanged.
 */
package co.gartelor.internal

internal class FilterOutIdsLambda(private val ids: Set<String>) : (TrackingEventsListDto) -> TrackingEventsListDto {
    override fun invoke(dto: TrackingEventsListDto): TrackingEventsListDto {
        val filtered = dto.events.filterNot { it.id in ids }
        return dto.copy(events = filtered)
    }
}
