/*
 * Offers model queries and diagram helpers through the single eINSTANCE. Each cached query wraps
 * its work in an ExpiringCache.EvalWhenMissing whose key is the method name plus its arguments, so
 * repeated calls with the same arguments reuse the stored result while the shared cache still
 * holds it, and clearCache drops them all. The port-interface queries read each P-port's provided
 * interface and each R-port's required interface, skip null and proxy ones, and filter out any
 * interface not found among the project's AUTOSAR 2.1 objects. The rest are stateless: a polyline
 * test and edit for connectors, and short-name validation and generation.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.components.AtomicSoftwareComponentType;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.util.Autosar21ReleaseDescriptor;
import autosar21.util.Autosar21ResourceImpl;

import com.calveria.ab.common.utils.ExpiringCache;
import com.calveria.ab.common21.utils.ARPackageUtil;
import com.calveria.ab.common21.utils.AutosarUtil;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SMultiPort;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.swcomponent21.elements.ConnectorElement;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;

public class DiagramUtils {
	/**
	 * Shared by every cached query, including the nested lookups that findComponentType and
	 * findUsedPortInterfaces make through getAutosarObjects.
	 */
	protected ExpiringCache cache = new ExpiringCache(1000);

	public void clearCache() {
		this.cache.clear();
	}

	public static final DiagramUtils eINSTANCE = new DiagramUtils();

	private DiagramUtils() {
	}

	/**
	 * Scans only Autosar21ResourceImpl resources that EcorePlatformUtil returns for the project
	 * and the AUTOSAR 2.1 release, collecting every instance of cls. The HashSet removes
	 * duplicates, so the returned list has no particular order.
	 */
	public <E extends EObject> List<E> getAutosarObjects(final IProject prj,
			final Class<E> cls) {
		return (List) this.cache.get(new ExpiringCache.EvalWhenMissing() {
			public Object key() {
				return keys(new Object[] { "getAutosarObjects", prj, cls });
			}

			public Object value() {
				Set tmp = new HashSet();
				for (Resource res : EcorePlatformUtil.getFilteredResources(prj,
						Autosar21ReleaseDescriptor.INSTANCE))
					if ((res instanceof Autosar21ResourceImpl)) {
						TreeIterator iterator = AutosarUtil.instanceIterator(
								res.getAllContents(), cls);
						while (iterator.hasNext()) {
							tmp.add((EObject) iterator.next());
						}
					}
				List result = new ArrayList(tmp);
				return result;
			}
		});
	}

	/**
	 * Caches under its own key on top of the getAutosarObjects entry, so the same list can be
	 * found under two keys.
	 */
	public List<ComponentType> findComponentType(final IProject project) {
		List cts = (List) this.cache.get(new ExpiringCache.EvalWhenMissing() {
			public Object key() {
				return keys(new Object[] { "findComponentType", project });
			}

			public Object value() {
				return DiagramUtils.this.getAutosarObjects(project,
						ComponentType.class);
			}
		});
		return (List<ComponentType>) cts;
	}

	/**
	 * Composition types are skipped, so only ports of the other component types contribute
	 * interfaces.
	 */
	public Set<PortInterface> findUsedPortInterfaces(final IProject project) {
		Set filteredPortIfs = (Set) this.cache
				.get(new ExpiringCache.EvalWhenMissing() {
					public Object key() {
						return keys(new Object[] {
								"findUsedPortInterfaces", project });
					}

					public Object value() {
						Set allUsedPortInterfaces = new HashSet();
						List<ComponentType> allComponentTypes = DiagramUtils.this
								.getAutosarObjects(project,
										ComponentType.class);
						for (ComponentType com : allComponentTypes) {
							if (!(com instanceof CompositionType))
								for (PortPrototype port : com.getPorts()) {
									PortInterface portInterface = null;
									if ((port instanceof PPortPrototype))
										portInterface = ((PPortPrototype) port)
												.getProvidedInterface();
									else if ((port instanceof RPortPrototype)) {
										portInterface = ((RPortPrototype) port)
												.getRequiredInterface();
									}
									if ((portInterface != null)
											&& (!portInterface.eIsProxy()))
										allUsedPortInterfaces
												.add(portInterface);
								}
						}
						Set fPortIfs = DiagramUtils.this
								.filterProxyPortInterface(project,
										allUsedPortInterfaces);
						return fPortIfs;
					}
				});
		return filteredPortIfs;
	}

	/**
	 * Iterates the original set while removing from a copy, which avoids modifying the set being
	 * iterated. List.contains makes this a linear search per interface.
	 */
	private Set<PortInterface> filterProxyPortInterface(
			IProject project,
			Set<PortInterface> needToFilterPortIfs) {
		List allExistedPortInterfaces = getAutosarObjects(project,
				PortInterface.class);

		Set filteredPortIfs = new HashSet(needToFilterPortIfs);
		for (PortInterface portIf : needToFilterPortIfs) {
			if (!allExistedPortInterfaces.contains(portIf)) {
				filteredPortIfs.remove(portIf);
			}
		}
		return filteredPortIfs;
	}

	/**
	 * Returns an empty set for a null or proxy interface or one without a resource; otherwise
	 * finds the project through the workspace file of the interface's resource and collects every
	 * composition port typed by an interface equal to portIf.
	 */
	public Set<PortPrototype> findLinkedPortsFromComposition(
			final PortInterface portIf) {
		Set linkedPorts = (Set) this.cache
				.get(new ExpiringCache.EvalWhenMissing() {
					public Object key() {
						return keys(new Object[] {
								"findLinkedPortsFromComposition", portIf });
					}

					public Object value() {
						Set linkedPorts = new HashSet();
						if ((portIf == null) || (portIf.eIsProxy())
								|| (portIf.eResource() == null))
							return linkedPorts;
						IProject project = WorkspaceSynchronizer.getFile(portIf.eResource()).getProject();
						List<CompositionType> allCompositionTypes = DiagramUtils.this
								.getAutosarObjects(project,
										CompositionType.class);
						for (CompositionType compo : allCompositionTypes) {
							for (PortPrototype port : compo.getPorts()) {
								PortInterface portInterface = null;
								if ((port instanceof PPortPrototype))
									portInterface = ((PPortPrototype) port)
											.getProvidedInterface();
								else if ((port instanceof RPortPrototype)) {
									portInterface = ((RPortPrototype) port)
											.getRequiredInterface();
								}
								if ((portInterface == null) || (portInterface.eIsProxy())) {
									continue;
								}
								if (!portIf.equals(portInterface))
									continue;
								linkedPorts.add(port);
							}
						}
						return linkedPorts;
					}
				});
		return linkedPorts;
	}

	/**
	 * Same collection as the project variant but limited to the ports of ct; the project used for
	 * filtering comes from ct's resource.
	 */
	public Set<PortInterface> findUsedPortInterfaces(final ComponentType ct) {
		Set filteredPortIfs = (Set) new ExpiringCache.EvalWhenMissing() {
			public Object key() {
				return keys(new Object[] { "findUsedPortInterfaces", ct });
			}

			public Object value() {
				Set usedPortInterfaces = new HashSet();
				for (PortPrototype port : ct.getPorts()) {
					PortInterface portInterface = null;
					if ((port instanceof PPortPrototype))
						portInterface = ((PPortPrototype) port)
								.getProvidedInterface();
					else if ((port instanceof RPortPrototype)) {
						portInterface = ((RPortPrototype) port)
								.getRequiredInterface();
					}
					if ((portInterface != null) && (!portInterface.eIsProxy()))
						usedPortInterfaces.add(portInterface);
				}
				IProject project = null;

				Resource eResource = ct.eResource();
				// Without a resource no project can be found, so the interfaces already collected
				// are dropped and an empty set is returned.
				if (eResource == null) {
					return Collections.EMPTY_SET;
				}
				project = WorkspaceSynchronizer.getFile(eResource)
						.getProject();
				return DiagramUtils.this.filterProxyPortInterface(project,
						usedPortInterfaces);
			}
		}
				.getFrom(this.cache);
		return filteredPortIfs;
	}

	/**
	 * Walks each pair of consecutive points and records on which sides of targetRect (x1, y1, x2,
	 * y2) the segments pass, as bits 1, 2, 4 and 8; true only when all four are set (15). Diagonal
	 * segments add nothing.
	 */
	public boolean isNeedToReroute(float[] polyline, float[] targetRect) {
		int direction = 0;
		for (int i = 0; i < Polyline.numPoints(polyline); i++) {
			float[] midPoint = new float[2];
			float[] point = Polyline.getPoint(polyline, i);
			if (i < Polyline.numPoints(polyline) - 1) {
				float[] point2 = Polyline.getPoint(polyline, i + 1);
				// A vertical segment whose x lies strictly between targetRect[0] and targetRect[2]
				// sets bits 1 and 4 at once; otherwise a probe point on the near horizontal edge
				// is classified by Geometry.
				if (point[0] == point2[0]) {
					midPoint[0] = point[0];
					if (point[0] <= targetRect[0])
						midPoint[1] = targetRect[1];
					else if (point[0] >= targetRect[2]) {
						midPoint[1] = targetRect[3];
					} else {
						direction |= 1;
						direction |= 4;
						continue;
					}
				} else if (point[1] == point2[1]) {
					midPoint[1] = point[1];
					if (point[1] <= targetRect[1])
						midPoint[0] = targetRect[0];
					else if (point[1] >= targetRect[3]) {
						midPoint[0] = targetRect[2];
					} else {
						direction |= 2;
						direction |= 8;
						continue;
					}
				} else {
					continue;
				}
				// Geometry codes 0, 2, 4 and 6 map to bits 1, 2, 4 and 8; any other code adds no
				// bit.
				int elementDirection = Geometry
						.positionOfPointRelativeToRectangle(midPoint,
								targetRect);
				if (elementDirection == 0) {
					direction |= 1;
				} else if (elementDirection == 2) {
					direction |= 2;
				} else if (elementDirection == 4) {
					direction |= 4;
				} else if (elementDirection == 6)
					direction |= 8;
			}
		}
		if (direction == 15) {
			return true;
		}
		return false;
	}

	/**
	 * Inserts one bend point next to the start (start true) or end of the connector, but only when
	 * newDirection is perpendicular to the first or last segment, whose direction is 0 if its
	 * height difference is under 10 and 6 otherwise. The polyline needs at least two points.
	 */
	public void addsegmentOnConnection(ConnectorElement connectionElement,
			int newDirection, EditingContext context, boolean start) {
		float[] p1 = { 0.0F, 0.0F };
		float[] p2 = { 0.0F, 0.0F };
		float[] points = connectionElement.getPoints();
		if (start) {
			p1[0] = points[0];
			p1[1] = points[1];
			p2[0] = points[2];
			p2[1] = points[3];
		} else {
			p1[0] = points[(points.length - 4)];
			p1[1] = points[(points.length - 3)];
			p2[0] = points[(points.length - 2)];
			p2[1] = points[(points.length - 1)];
		}

		boolean isHorizontal = false;
		if (Math.abs(p1[1] - p2[1]) < 10.0F) {
			isHorizontal = true;
		}
		int direction;
		if (isHorizontal)
			direction = 0;
		else {
			direction = 6;
		}

		// Offset of the inserted bend; j flips its sign.
		int delta = 30;
		boolean perpendicularTo = Geometry.isPerpendicularTo(direction,
				newDirection);
		if (perpendicularTo) {
			float[] fs = new float[points.length + 2];
			Geometry.copyPoints(points, fs);

			// shift the points by one position to insert the new segment point
			if (isHorizontal) {
				int j = 1;
				if (newDirection == 6)
					j = -1;
				if (start) {
					float pm1 = points[0];
					float pm2 = points[1] + j * delta;
					int i = 2;
					while (i < fs.length) {
						float tmp1 = fs[i];
						float tmp2 = fs[(i + 1)];
						fs[i] = pm1;
						fs[(i + 1)] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;

						i += 2;
					}

					fs[5] = (points[1] + j * delta);
				} else {
					float pm1 = points[(points.length - 2)];
					float pm2 = points[(points.length - 1)] + j * delta;
					int i = fs.length - 4;
					while (i < fs.length) {
						float tmp1 = fs[i];
						float tmp2 = fs[(i + 1)];
						fs[i] = pm1;
						fs[(i + 1)] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;

						i += 2;
					}
					fs[(fs.length - 5)] = (points[(points.length - 1)] + j
							* delta);
				}

			} else {
				int j = 1;
				if (newDirection == 4)
					j = -1;
				if (start) {
					float pm1 = points[0] + j * delta;
					float pm2 = points[1];
					int i = 2;
					while (i < fs.length) {
						float tmp1 = fs[i];
						float tmp2 = fs[(i + 1)];
						fs[i] = pm1;
						fs[(i + 1)] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;

						i += 2;
					}
					fs[4] = (points[0] + j * delta);
				} else {
					float pm1 = points[(points.length - 2)] + j * delta;
					float pm2 = points[(points.length - 1)];
					int i = fs.length - 4;
					while (i < fs.length) {
						float tmp1 = fs[i];
						float tmp2 = fs[(i + 1)];
						fs[i] = pm1;
						fs[(i + 1)] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;

						i += 2;
					}
					fs[(fs.length - 6)] = (points[(points.length - 2)] + j
							* delta);
				}
			}
			// The connector is only changed here, so a non-perpendicular newDirection leaves it
			// untouched.
			connectionElement.setPolyline(fs);
		}
	}

	/**
	 * Returns an empty list for a null component; otherwise keeps the InternalBehavior elements
	 * from ARPackageUtil.getAllElements whose component equals swc.
	 */
	public List<InternalBehavior> findInternalBehaviorOfAtomic(
			final AtomicSoftwareComponentType swc) {
		List internalBehaviors = (List) new ExpiringCache.EvalWhenMissing() {
			public Object key() {
				return keys(new Object[] { "findInternalBehaviorOfAtomic", swc });
			}

			public Object value() {
				List internalBehaviors = new ArrayList();
				if (swc != null) {
					for (InternalBehavior ib : ARPackageUtil.getAllElements(
							swc, InternalBehavior.class)) {
						if (swc.equals(ib.getComponent())) {
							internalBehaviors.add(ib);
						}
					}
					return internalBehaviors;
				}
				return internalBehaviors;
			}
		}
				.getFrom(this.cache);
		return internalBehaviors;
	}

	/**
	 * With a null id only the format is checked; otherwise any non-proxy identifiable returned for
	 * id's container, other than id itself, with the same short name makes the value invalid.
	 */
	public ValueValidator<String> getIdentifiable21ShortNameValidator(
			final Identifiable id) {
		return new ValueValidator<String>() {
			@Override
			public boolean isValid(String value) {
				if ((value == null) || (value.isEmpty())) {
					setMessage("Shortname can not be null or empty");
					return false;
				}
				// Requires a letter followed by at most 31 letters, digits or underscores, so 1 to
				// 32 characters. Example: Port_1 passes, 1Port fails.
				if ((value == null)
						|| (!value.matches("[a-zA-Z][a-zA-Z0-9_]{0,31}"))) {
					setMessage("Invalid shortname");
					return false;
				}

				if (id != null) {
					Iterator iterator = IdentifiableUtil21
							.getIdentifiables(id.eContainer()).iterator();
					while (iterator.hasNext()) {
						Identifiable i = (Identifiable) iterator.next();

						// The identity check lets an element keep its own current name.
						if ((!i.eIsProxy()) && (i != id)
								&& (value.equals(i.getShortName()))) {
							setMessage("Duplicate ShortName");
							return false;
						}
					}
				}
				return true;
			}
		};
	}

	/**
	 * Cuts the candidate to 32 characters and, while the name is taken by another port of ct,
	 * appends 0, 1, 2 and so on to the full candidate before cutting again. Example: with Speed
	 * and Speed0 taken, Speed1 is returned.
	 */
	public String computePortPrototypeShortName(ComponentType ct,
			String shortNameCandidate) {
		Set existedShortNames = new HashSet();
		for (PortPrototype pp : ct.getPorts()) {
			if (pp.getShortName() != null) {
				existedShortNames.add(pp.getShortName());
			}
		}

		int i = 0;
		String finalShortName = cutShortName(shortNameCandidate, 32);
		while (existedShortNames.contains(finalShortName)) {
			finalShortName = cutShortName(new StringBuilder(String
					.valueOf(shortNameCandidate)).append(i).toString(), 32);
			i++;
		}
		return finalShortName;
	}

	/**
	 * Longer names keep the first 15 characters (or half of maxLength when it is 15 or less), then
	 * __, then the tail. Example: a 40-character name with maxLength 32 becomes 15 + 2 + 15 = 32
	 * characters, so an appended counter stays in the tail.
	 */
	private String cutShortName(String sn, int maxLength) {
		int len = sn.length();
		if (len > maxLength) {
			int leftLen = maxLength > 15 ? 15 : maxLength / 2;
			int rightLen = maxLength - leftLen - 2;
			return new StringBuilder(String.valueOf(sn.substring(0, leftLen)))
					.append("__").append(sn.substring(len - rightLen))
					.toString();
		}

		return sn;
	}

	/**
	 * Reads the SDiagram stored under componenttype.diagram and, for each visible element that is
	 * not a connector, note, multi-port or port, resolves its first model entry as an absolute
	 * qualified name. The lookup appends ?type=PortInterface and asks each resource in the
	 * component type's resource set, keeping the first PortInterface found. A missing or
	 * non-SDiagram extension yields an empty set.
	 */
	public Set<PortInterface> findVisibleInterface(
			final ComponentType componentType) {

		return (Set)cache.get(new ExpiringCache.EvalWhenMissing(){
			public Object key() {
				return keys(new Object[] { "findVisibleInterface", componentType });
			}

			public Object value(){
				Set<PortInterface> allVisiblePortInterfaces = new HashSet<PortInterface>();

				Object diagram = componentType.getExtensions().get("componenttype.diagram");
				if (diagram == null) {
					return allVisiblePortInterfaces;
				}
				if ((diagram instanceof SDiagram)) {
					SDiagram dg = (SDiagram) diagram;
					EList<SElement> elements = dg.getElements();
					for (SElement sElement : elements) {
						if (sElement.isVisible()) {
							if ((!(sElement instanceof SConnector))&&
									(!(sElement instanceof SNote))&&
									(!(sElement instanceof SMultiPort))&&
									(!(sElement instanceof SPort)))
							{
								// Expects each such element to carry at least one model entry and
								// the component type to belong to a resource set.
								String absoluteQualifiedName = (String) sElement.getModels().get(0);

								String fragment = absoluteQualifiedName+"?type="+PortInterface.class.getSimpleName();

								EList<Resource> resources = componentType.eResource().getResourceSet().getResources();
								for (Resource resource : resources) {
									EObject eObject = resource.getEObject(fragment);
									if (eObject instanceof PortInterface) {
										PortInterface portInterface = (PortInterface)eObject;
										allVisiblePortInterfaces.add(portInterface);
										break;
									}
								}
							}
						}
					}

					return allVisiblePortInterfaces;
				}
				return allVisiblePortInterfaces;
			}
		}
		);
	}
}
