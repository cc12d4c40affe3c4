/**
 * Keeps chains of linked points in two fixed pools of flat arrays, moves them each frame, and
 * provides the drawing and hit-test helpers for them. Node records live in borderShorts and point
 * records in edges, and each pool has its own free list. initPools must run before createNode,
 * loadLevel or any search, and releasePools drops the arrays. A node is registered in the
 * nodeCoords grid, and its point coordinates are pixels shifted left by 8, relative to its cell
 * origin. A search (searchFrom, searchFromPlayer or searchPath) sets pathLength, and updateNodes
 * and findTargetNode then walk that many entries of enemyShorts.
 */
public class GameScreen extends GameEngine {
	/**
	 * When its animIndex is not -1, it names a point this actor holds. The node owning that point
	 * is then simulated with physics in updateNodes instead of being hung rigidly.
	 */
	static Actor player2;
	// nodes found by the last search, pathLength of them
	static short[] enemyShorts;
	// node records, 15 shorts each: 0 grid cell, 2 free-list link, 3 kind,
	// 4 length, 5 edge count, 6 open time, 7 second time, 8 state,
	// 9 marked edge, 10 edge head, 11 edge tail, 12 closed time,
	// 13 progress, 14 timer
	static short[] borderShorts;
	// edge points, 11 ints each: 0 node, 1 previous, 2 next (and free-list
	// link), 3 rest length, 4 x, 5 y, 6 old x, 7 old y, 8 force x,
	// 9 force y, 10 flags (1 pinned, 2 hidden)
	static int[] edges;
	/**
	 * Offset of the first free node record. Free records chain through their slot 2, and the chain
	 * ends at -1.
	 */
	private static int freeNodeHead;
	/**
	 * Offset of the first free point record, chained through slot 2 in the same way.
	 */
	private static int freeEdgeHead;
	/**
	 * Number of enemyShorts entries filled by the last search; the loops below read only that
	 * many.
	 */
	static int pathLength;
	/**
	 * Grid size in cells of 240 by 320 pixels, set by initPools.
	 */
	private static int gridCols, gridRows;
	// per level: record set to load, -1 for none
	private static byte[] directionMap;
	/**
	 * Spatial grid from createGrid. A node's slot 0 indexes it, and the two shorts there are the
	 * cell origin that the node's point coordinates are relative to.
	 */
	static short[] nodeCoords;
	/**
	 * Probe shared with findTargetNode: 4 and 5 hold its position in fixed point, 6 and 7 its far
	 * corner, 8 a node to ignore and 9 a mask of kinds to skip. Slots 2 and 3 receive the hit
	 * point.
	 */
	static int[] clipState;
	static boolean active2;
	private static int bufferIndex;
	static int mode;
	/**
	 * Colours are read in threes: entry kind*3 is a kind's fill, and the entries six and three
	 * from the end are the two ends of the blend ramp.
	 */
	static final int[] palette;
	static int score;
	static int coinsSpent;
	static boolean dirty;
	static int flashTimer;
	static int flashColor;
	static int effectCount;
	static int levelIndex;
	public static boolean cursorVisible;

	/**
	 * Writes the current frame's box into out as left, top, right, bottom, offset by dx and dy;
	 * extra is not read. out is left untouched when there is no current animation or frame.
	 * Example: a box at -8,-16 of size 16 by 16, with dx 100 and dy 50, ends as 92,34,108,50.
	 */
	static void accumulateMotion(TileMap map, int dx, int dy, int extra,
			int[] out) {
		Sprite model = map.sprite;
		if (map.anim == -1 || map.frame == -1) {
			return;
		}

		// frame flags, mirrored when facing the other way
		int biome = model.getFrameFlags(map.anim, map.frame);
		if (map.getFacing() == 2) {
			biome |= 1;
		}

		model.getFrameBounds(map.anim, map.frame, 0, out, biome);

		// offset the frame box and turn width and height into right and bottom
		out[0] += dx;
		out[1] += dy;
		out[2] += out[0];
		out[3] += out[1];
	}

	/**
	 * Short form: no times, state 0, marked point at index 2 and closed time 0.
	 */
	static int createNode(int routeNode, int x, int y, int lane, int limit) {
		return createNode(routeNode, x, y, lane, limit, 0, 0, 0, 2, 0);
	}

	/**
	 * Takes a record from the free list, registers it in the grid cell holding x,y and builds its
	 * points in a line from there, limit pixels apart. For kinds 0, 4 and 10 the total length is
	 * kept but only two points are made. Example: lane 5 and limit 10 give two points 40 apart,
	 * while another kind with the same input gets five points 10 apart.
	 */
	private static int createNode(int routeNode, int x, int y, int lane,
			int limit, int duration, int defense, int type, int move, int anim) {
		if (routeNode == 0 || routeNode == 4 || routeNode == 10) {
			limit *= lane - 1;
			lane = 2;
		}

		int slot = freeNodeHead;
		freeNodeHead = borderShorts[slot + 2];
		borderShorts[slot + 3] = (short) routeNode;
		borderShorts[slot + 5] = 0;// edge count
		borderShorts[slot + 6] = (short) duration;
		borderShorts[slot + 7] = (short) defense;
		borderShorts[slot + 8] = (short) type;
		borderShorts[slot + 12] = (short) anim;
		borderShorts[slot + 13] = -1;
		borderShorts[slot + 14] = 0;

		borderShorts[slot + 10] = -1;// edge head
		borderShorts[slot + 11] = -1;// edge tail

		int cell = cellIndex(nodeCoords, x, y);
		insertCell(nodeCoords, borderShorts, slot, cell);

		int px = x - nodeCoords[cell];
		int py = y - nodeCoords[cell + 1];
		// Slot 4 is the full span from first to last point, since limit and lane were already
		// adjusted above.
		borderShorts[slot + 4] = (short) (limit * (lane - 1));

		int stepX = 0;
		int stepY = 0;

		switch (routeNode) {
		case 0:
			// Type 8 starts with a timer of duration*80 plus defense*80 and progress -2;
			// updateNodes counts the timer down.
			if (type == 8) {
				borderShorts[slot + 14] = (short) ((borderShorts[slot + 6] * 40 << 1)
						+ (borderShorts[slot + 7] * 40 << 1));
				borderShorts[slot + 13] = -2;
			}
			// falls through
		case 4:
		case 8:
		case 10:
			stepY = limit << 8;
			break;
		case 13:
			stepY = limit << 8;
			break;
		// Kinds not listed run horizontally; the listed ones hang downward.
		default:
			stepX = limit << 8;
			break;
		}

		int offsetX = px << 8;
		int offsetY = py << 8;
		borderShorts[slot + 9] = -1;
		// Slot 9 ends as the point created at index move, or stays -1 when move is outside 0 to
		// lane-1.
		int i = 0;
		for (; i < lane; i++) {
			// Flags 0, appended at the tail, so the list order is the order along the line.
			int edge = createEdge(slot, -1, offsetX, offsetY, 0);
			if (i == move) {
				borderShorts[slot + 9] = (short) edge;
				move = -1;
			}
			offsetX += stepX;
			offsetY += stepY;
		}

		// pin the first point
		edges[borderShorts[slot + 10] + 10] = 1;

		if (routeNode == 10 || routeNode == 13) {
			// pin the last point too
			edges[borderShorts[slot + 11] + 10] = 1;
		}
		return slot;
	}

	/**
	 * Returns a node and all its points to their free lists. Each removeEdge call moves the head
	 * on, so the loop rereads slot 10 until the list is empty.
	 */
	static void freeNode(int nodeRef) {
		int edge = borderShorts[nodeRef + 10];// edge head

		while (edge != -1) {
			removeEdge(edge);
			edge = borderShorts[nodeRef + 10];
		}

		// remove from its grid cell
		removeCell(nodeCoords, borderShorts, nodeRef);

		// Only the link is written; the record's other slots keep stale values until createNode
		// overwrites them.
		borderShorts[nodeRef + 2] = (short) freeNodeHead;
		freeNodeHead = nodeRef;
	}

	static void drawShape(int kind, int x0, int y0, int x1, int y1) {
		drawBlended(kind, x0, y0, x1, y1, -1);
	}

	/**
	 * blend -1 fills the kind's own palette colour, and -2 fills the start colour of the ramp. Any
	 * other value is a percent between the two ends. Example: start red 0 and end red 200 with
	 * blend 50 gives 0 + 200*50/100 = 100; each channel is masked to 0..255.
	 */
	private static void drawBlended(int kind, int x0, int y0, int x1,
			int y1, int blend) {
		if (blend != -1) {
			if (blend == -2) {
				int color = palette[palette.length - 6];
				graphics.setColor(color);
				fillRect(x0, y0, x1, y1);
				return;
			}

			// mix between two palette colours by blend percent
			int length = palette.length;
			int from = palette[length - 6];
			int to = palette[length - 3];
			int red = from >> 16 & 255;
			int green = from >> 8 & 255;
			int blue = from & 255;
			int color = (red + ((to >> 16 & 255) - red) * blend / 100 & 255) << 16
					| (green + ((to >> 8 & 255) - green) * blend / 100 & 255) << 8
					| blue + ((to & 255) - blue) * blend / 100 & 255;
			graphics.setColor(color);
			fillRect(x0, y0, x1, y1);
			return;
		}

		// magenta marks kinds that are not drawn
		int color;
		if ((color = palette[kind * 3]) != 16711935) {
			graphics.setColor(color);
			fillRect(x0, y0, x1, y1);
		}
	}

	/**
	 * Draws the segment between two point records, whose offsets are the first two arguments. Each
	 * coordinate goes through scaleFixed and then the view offset x, oy is subtracted. color is
	 * passed on as the blend value. Type 2 adds four 6-pixel dashes at the lower point's x,
	 * stepping up from it by quarters of the vertical span.
	 */
	static void drawEdge(int anim, int y, int x, int oy, int type, int color) {
		int topX = scaleFixed(edges[anim + 4]) - x;
		int topY = scaleFixed(edges[anim + 5]) - oy;
		int lowX = scaleFixed(edges[y + 4]) - x;
		int lowY = scaleFixed(edges[y + 5]) - oy;

		drawBlended(type, topX, topY, lowX, lowY, color);

		if (2 == type) {
			int k = 0;

			// draw four short cross lines along the edge
			for (; k < 4; k++) {
				graphics.drawLine(lowX - 3, lowY - k * (lowY - topY)
						/ 4 - 1, lowX + 3, lowY - k * (lowY - topY) / 4
						+ 1);
			}
		}
	}

	/**
	 * Takes a point for node routeNode at x col and y px, with flags py. Both old positions equal
	 * the new one, so the point starts at rest. link -1 appends at the tail; otherwise the point
	 * goes before link. The node's edge count rises by one.
	 */
	static int createEdge(int routeNode, int link, int col, int px, int py) {
		int edge = freeEdgeHead;
		freeEdgeHead = edges[edge + 2];
		edges[edge] = routeNode;
		edges[edge + 4] = col;
		edges[edge + 5] = px;
		edges[edge + 6] = col;
		edges[edge + 7] = px;

		edges[edge + 8] = 0;
		edges[edge + 9] = 0;
		edges[edge + 10] = py;

		if (link == -1) {
			// append the edge at the tail of the node's list
			int next = borderShorts[routeNode + 11];
			if (next == -1) {
				borderShorts[routeNode + 10] = (short) edge;
			} else {
				edges[next + 2] = (short) edge;
			}
			edges[edge + 1] = next;
			edges[edge + 2] = -1;

			borderShorts[routeNode + 11] = (short) edge;// tail
		} else {
			// insert before link in the linked list
			int next = edges[link + 1];
			if (next == -1) {
				borderShorts[routeNode + 10] = (short) edge;
			} else {
				edges[next + 2] = edge;
			}
			edges[link + 1] = edge;
			edges[edge + 1] = next;
			edges[edge + 2] = link;
		}

		// rest length to the previous point
		int distance = edges[edge + 1] == -1 ? 0
				: approxDistance(edges[edges[edge + 1] + 4]
						- edges[edge + 4], edges[edges[edge + 1] + 5]
						- edges[edge + 5]);
		// The first point in a list has rest length 0.
		edges[edge + 3] = distance;

		// split the following point's rest length with the new one
		int prevEdge = edges[edge + 2];
		if (prevEdge != -1) {
			if (edges[prevEdge + 3] < distance) {
				edges[edge + 3] = edges[prevEdge + 3];
				edges[prevEdge + 3] = 0;
			} else {
				edges[prevEdge + 3] -= distance;
			}
		}

		borderShorts[routeNode + 5]++;
		return edge;
	}

	/**
	 * Unlinks a point and pushes it on the free list; -1 is ignored. The following point's rest
	 * length grows by the removed one, so total length is kept. The node's head, tail and count
	 * are updated, but the node record itself stays.
	 */
	static void removeEdge(int edge) {
		if (edge == -1) {
			return;
		}

		int routeNode = edges[edge];
		int prev = edges[edge + 1];
		int next = edges[edge + 2];

		// hand our rest length on to the following point
		if (next != -1) {
			edges[next + 3] += edges[edge + 3];// dist
		}

		if (prev == -1) {
			borderShorts[routeNode + 10] = (short) next;
		} else {
			edges[prev + 2] = next;
		}

		if (next == -1) {
			borderShorts[routeNode + 11] = (short) prev;
		} else {
			edges[next + 1] = prev;
		}

		borderShorts[routeNode + 5]--;

		edges[edge + 2] = freeEdgeHead;
		freeEdgeHead = edge;
	}

	/**
	 * Draws nothing when flag 2 is set or the sprite kind is not 11 or 12. A negative node state
	 * names an actor: state -3 gives Actor.actors[2], drawn with frame 9 when its stats[0] is 4
	 * and frame 8 otherwise. Any other state draws an 8-pixel circle centred on the point.
	 */
	static void drawMarker(int richType, int ox, int oy, int sprite) {
		if ((edges[richType + 10] & 2) != 0) {
			return;
		}

		int px = scaleFixed(edges[richType + 4]) - ox;
		int py = scaleFixed(edges[richType + 5]) - oy;
		int routeNode = edges[richType];
		if (sprite != 11 && sprite != 12) {
			return;
		}

		int id;
		if ((id = borderShorts[routeNode + 8]) <= -1) {
			// negative state refers to an actor
			Actor acto = Actor.actors[-id - 1];
			if (acto.stats[0] == 4) {
				acto.renderer.draw(graphics, 9, px, py, 0, 0, 0);
			} else {
				acto.renderer.draw(graphics, 8, px, py, 0, 0, 0);
			}
		} else {
			int palIdx = palette[sprite * 3];
			graphics.setColor(palIdx);
			drawArc(px - 4, py - 4, 8, 8, 0, 360);
		}
	}

	/**
	 * The diameter cycles through 16, 14, 12 and 10, changing every two frames. The position is
	 * moved back by half of it so the circle stays centred on cursorX, cursorY.
	 */
	static void drawCursor(int cursorX, int cursorY) {
		// pulsing size
		int val = 16 - ((frameCounter / 2 & 3) << 1);
		cursorX -= val / 2;
		cursorY -= val / 2;

		graphics.setColor(0x00F3FF);
		fillArc(cursorX, cursorY, val, val, 0, 360);
	}

	/**
	 * Makes room for 30 node records and 100 point records and chains every record into its free
	 * list, ending in -1. It then sizes the grid from entries 4 and 5 of mapData[0]. Example: 500
	 * in entry 4 gives 500/240+1 = 3 columns.
	 */
	static void initPools() {
		int i = 0;
		int last = (borderShorts = new short[450]).length - 15;
		for (; i < last; i += 15) {
			borderShorts[i + 2] = (short) (i + 15);
		}
		borderShorts[last + 2] = -1;
		freeNodeHead = 0;

		i = 0;

		last = (edges = new int[1100]).length - 11;
		for (; i < last; i += 11) {
			edges[i + 2] = (short) (i + 11);
		}
		edges[last + 2] = -1;
		freeEdgeHead = 0;

		gridCols = TileMap.mapData[0][4] / 240 + 1;
		gridRows = TileMap.mapData[0][5] / 320 + 1;
		nodeCoords = createGrid(gridCols, gridRows, 240, 320);
	}

	/**
	 * Builds the nodes from the data set that directionMap gives for levelIndex, then calls
	 * commitFrame. Each 14-byte record holds x and y as shorts at 0 and 2, kind at 4, lane and
	 * limit as unsigned bytes at 5 and 6, and duration as a short at 7. It also holds defense
	 * unsigned at 9, type at 10 plus 5, move as a signed byte at 11 and anim as a short at 12.
	 */
	static void loadLevel() {
		if (directionMap[levelIndex] == -1) {
			return;
		}

		byte[] nodeRecords;
		int offset;
		log("/16");
		nodeRecords = loadData(directionMap[levelIndex]);
		// 14 bytes per node record
		for (offset = 0; offset < nodeRecords.length; offset += 14) {
			createNode(nodeRecords[offset + 4], readShort(nodeRecords, offset),
					readShort(nodeRecords, offset + 2), nodeRecords[offset + 5] & 255,
					nodeRecords[offset + 6] & 255, readShort(nodeRecords, offset + 7),
					nodeRecords[offset + 9] & 255, (nodeRecords[offset + 10] & 255) + 5,
					nodeRecords[offset + 11], readShort(nodeRecords, offset + 12));
		}

		commitFrame();
	}

	/**
	 * After this, initPools must run again before any node, point or search call.
	 */
	static void releasePools() {
		borderShorts = null;
		edges = null;
		nodeCoords = null;
	}

	/**
	 * Searches the grid at a single point.
	 */
	static void searchFrom(int x, int y) {
		pathLength = collectNodes(nodeCoords, x, y, x, y, borderShorts);
	}

	/**
	 * Advances every node found by the last search. Kind 12 and off-screen nodes are skipped; the
	 * rest have their points placed or simulated with dt, and kind 0 also runs its timer states on
	 * frameDelta.
	 */
	static void updateNodes(int dt) {
		int i = 0;
		short routeNodeRef;
		short nodeEdge1, nodeEdge2;

		for (; i < pathLength; i++) {
			routeNodeRef = enemyShorts[i];

			nodeEdge1 = borderShorts[routeNodeRef + 10];// edgelist head
			nodeEdge2 = borderShorts[routeNodeRef + 11];// edgelist tail
			if (borderShorts[routeNodeRef + 3] == 12) {
				continue;
			}

			short entityRef = borderShorts[routeNodeRef];
			short cellX = nodeCoords[entityRef];
			short cellY = nodeCoords[entityRef + 1];

			// view centre in the node's cell space
			int topLeftX = TileMap.mapData[0][12] + 120 - cellX;
			int topLeftY = TileMap.scrollY(0) + 160 - cellY;

			// skip nodes that are off screen
			if (!((scaleFixed(edges[nodeEdge1 + 4]) - topLeftX <= 120
					|| scaleFixed(edges[nodeEdge2 + 4]) - topLeftX <= 120)
					&& (scaleFixed(edges[nodeEdge1 + 4]) - topLeftX >= -120
							|| scaleFixed(edges[nodeEdge2 + 4]) - topLeftX >= -120)
					&& scaleFixed(edges[nodeEdge1 + 5]) - topLeftY <= 160
					&& scaleFixed(edges[nodeEdge1 + 5]) + borderShorts[routeNodeRef + 4]
							- topLeftY >= -160)) {
				continue;
			}

			int curIndex;

			// Unless the node is kind 13 or holds player2's point, it is not simulated. Each point
			// is set straight under the previous one: a gap wider than the rest length stays, and
			// a shorter one is stretched to it.
			if (borderShorts[routeNodeRef + 3] != 13 && (player2.animIndex == -1
					|| edges[player2.animIndex] != routeNodeRef)) {
				// hang each point straight below the previous one, at least
				// its rest length apart
				int prevEdge = nodeEdge1;
				for (int j = edges[nodeEdge1 + 2]; j != -1; j = edges[j + 2]) {
					edges[j + 4] = edges[prevEdge + 4];
					if (edges[j + 5] - edges[prevEdge + 5] < edges[j + 3]) {// dist
						edges[j + 5] = edges[prevEdge + 5] + edges[j + 3];
					}
					prevEdge = j;
				}
			} else {
				// move each free point on from its last step, with gravity
				int j;
				for (j = nodeEdge1; j != -1; j = edges[j + 2]) {
					if ((edges[j + 10] & 1) == 0) {
						int forceX = edges[j + 8];
						int forceY = edges[j + 9];
						edges[j + 8] = 0;
						edges[j + 9] = 0;
						forceY += 2048;

						int lastX = edges[j + 4];
						int lastY = edges[j + 5];
						int oldX = edges[j + 6];
						int oldY = edges[j + 7];
						edges[j + 6] = lastX;
						edges[j + 7] = lastY;

						int velX = lastX - oldX + scaleFixed(forceX * dt << 1);
						if (velX > 6000) {
							velX = 6000;
						}
						if (velX < -6000) {
							velX = -6000;
						}
						edges[j + 4] = lastX + velX;
						edges[j + 5] = lastY + (lastY - oldY + scaleFixed(forceY * dt << 1));
					}
				}

				// pull neighbouring points back to their rest length
				int k;
				// Two passes along the chain; a pair with both points pinned is left alone.
				for (k = 0; k < 2; k++) {
					curIndex = nodeEdge1;
					while (curIndex != nodeEdge2) {
						final int next = edges[curIndex + 2];
						boolean fixedNint = (edges[next + 10] & 1) != 0;
						boolean fixedEint = (edges[curIndex + 10] & 1) != 0;

						if (!fixedEint || !fixedNint) {
							// position of first point
							int x0 = edges[curIndex + 4];
							int y0 = edges[curIndex + 5];

							// position of second point
							int x1 = edges[next + 4];
							int y1 = edges[next + 5];
							int er = edges[next + 3];

							int dx = x1 - x0;
							int dy = y1 - y0;

							int z = approxDistance(dx, dy);
							if (z != 0) {
								// ez is the excess over rest length, in 256ths of the current
								// distance. Example: if dx is 1000, dy 0 and the distance comes
								// out as 1000 with rest 600, ez is 102 and the move is 398. That
								// is halved to 199 each when both points are free, leaving about
								// 602. A pair closer than rest gets ez 1, so points are pulled
								// together, never pushed apart.
								int ez = ((z - er) << 8) / z;
								if (ez < 0) {
									ez = 1;
								}

								int ax = (dx * ez) >> 8;
								int ay = (dy * ez) >> 8;
								// both free: each moves half way
								if (!fixedEint && !fixedNint) {
									ax >>= 1;
									ay >>= 1;
								}

								if (!fixedEint) {
									edges[curIndex + 4] = x0 + ax;
									edges[curIndex + 5] = y0 + ay;
								}

								if (!fixedNint) {
									edges[next + 4] = x1 - ax;
									edges[next + 5] = y1 - ay;
								}
							}
						}

						curIndex = next;
					}
				}
			}

			// Only kind 0 swings and runs the timer states.
			if (borderShorts[routeNodeRef + 3] == 0) {

				if (player2.animIndex == -1 || edges[player2.animIndex] 
						!= routeNodeRef) {
					// keep the free end swinging
					curIndex = borderShorts[routeNodeRef + 11];
					int hit = borderShorts[routeNodeRef + 10];
					if (edges[hit + 4] 
							<= edges[curIndex + 4] 
							&& edges[curIndex + 4] 
									<= edges[curIndex + 6]) {
						edges[curIndex + 8] -= 64;
					} else if (edges[hit + 4] 
							> edges[curIndex + 4] 
							&& edges[curIndex + 4] 
									> edges[curIndex + 6]) {
						edges[curIndex + 8] += 64;
					}
				}

				short routeAnim = borderShorts[routeNodeRef + 8];
				// The timer counts down by frameDelta while positive and can end below zero.
				if (borderShorts[routeNodeRef + 14] > 0) {
					borderShorts[routeNodeRef + 14] -= frameDelta;
				}

				// midJ is duration*80; once 65% of it has passed, progress runs from 0 to 100.
				// Example: duration 10 gives midJ 800 and threshold 520, and timer 200 means 600
				// passed, so progress is 80*100/280 = 28. When the timer runs out, the state
				// becomes 3 with progress 100, and the timer is refilled by slot 12 times 80.
				if (routeAnim == 8) {

					int midJ = borderShorts[routeNodeRef + 6] * 40 << 1;
					int threshold = midJ * 65 / 100;
					int fracVisible = midJ - borderShorts[routeNodeRef + 14];

					if (fracVisible >= threshold) {
						borderShorts[routeNodeRef + 13] = (short) 
						((fracVisible - threshold) * 100 / (midJ - threshold));
					}
					if (borderShorts[routeNodeRef + 14] < 1) {
						borderShorts[routeNodeRef + 8] = 3;
						borderShorts[routeNodeRef + 13] = 100;
						borderShorts[routeNodeRef + 14] += borderShorts[routeNodeRef + 12] * 40 << 1;
					}
				} else if (routeAnim == 3) {

					// State 3 moves to state 4, with progress -2 and a refill of duration*80, once
					// hasEnemyNear reports true and the timer has run out.
					if (hasEnemyNear(routeNodeRef, 32 * frameDelta)
							&& borderShorts[routeNodeRef + 14] < 1) {
						borderShorts[routeNodeRef + 8] = 4;
						borderShorts[routeNodeRef + 13] = -2;
						borderShorts[routeNodeRef + 14] += borderShorts[routeNodeRef + 6] * 40 << 1;
					}
				} else if (routeAnim == 4 && hasEnemyFar(routeNodeRef, 32 * frameDelta)) {
					// State 4 returns to state 8 when hasEnemyFar reports true, restarting the
					// cycle with whatever timer is left.
					borderShorts[routeNodeRef + 8] = 8;
				}
			}
		}
	}

	/**
	 * Searches at the centre of the 240 by 320 view.
	 */
	static void searchFromPlayer() {
		searchFrom(TileMap.mapData[0][12] + 120, 
				TileMap.scrollY(0) + 160);
	}

	/**
	 * Searches the area between the two points.
	 */
	static void searchPath(int x0, int y0, int x1, int y1) {
		pathLength = collectNodes(nodeCoords, x0, y0, x1, y1, borderShorts);
	}

	/**
	 * Returns the point that ends the first segment the probe in clipState touches, writing the
	 * hit point to clipState 2 and 3, or returns -1. Kinds 4 and 8, nodes in state 3 or 4, and the
	 * node in clipState 8 are skipped. clipState 4 and 5 are rewritten into each visited node's
	 * cell space and are not restored.
	 */
	private static int findTargetNode() {
		int er;
		int nX, nY;
		int nOff;
		nX = clipState[4];
		nY = clipState[5];

		int ignore = clipState[8];

		// kinds to skip: the requested ones plus kinds 4 and 8
		int mask = clipState[9] | 1 << 4 | 1 << 8;

		int n = 0;
		for (int i = 0; i < pathLength; i++) {
			int entity = enemyShorts[i];
			n = borderShorts[entity];
			// probe position in the node's cell space
			clipState[4] = nX - (nodeCoords[n] << 8);
			clipState[5] = nY - (nodeCoords[n + 1] << 8);
			n = borderShorts[entity + 3];

			if (entity == ignore || (mask & (1 << n)) != 0) {
				continue;
			}

			nOff = entity;

			boolean trap = (er = borderShorts[nOff + 8]) == 3 || er == 4;
			if (trap) {
				continue;
			}

			int tail = borderShorts[nOff + 11];

			int pX0 = clipState[4];
			int pY0 = clipState[5];
			int pX1 = clipState[6];
			int pY1 = clipState[7];
			int eroding = borderShorts[nOff + 3];
			// Kinds 0 and 10 are tested in whole pixels, with a flat line from x to x plus the
			// value in slot 6. Other kinds test the segment against the probe box in fixed point.
			if (eroding == 0 || eroding == 10) {
				// probe becomes a horizontal line in whole pixels
				int right = pX1 + pX0;
				pX0 >>= 8;
				pY0 >>= 8;
				pX1 = right >> 8;
				pY1 = pY0;
			}

			// test each segment of the node
			int selectedNode = -1;
			int ns = borderShorts[nOff + 10];// edgelist head
			// The loop stops at the tail, so a node whose head is its tail has no segment to test.
			for (;;) {
				if (ns == tail) {
					break;
				}
				int ne = edges[ns + 2];
				int ex0 = edges[ns + 4];
				int ey0 = edges[ns + 5];
				int ex1 = edges[ne + 4];
				int ey1 = edges[ne + 5];

				if (eroding == 0 || eroding == 10) {
					ex0 = scaleFixed(ex0);
					ey0 = scaleFixed(ey0);
					ex1 = scaleFixed(ex1);
					ey1 = scaleFixed(ey1);
					if (lineHitsRect(pX0, pY0, pX1, pY1, ex0, ey0, ex1, ey1) == 1) {
						// The hit comes back from lineHitsRect in outputX and outputY and is
						// shifted back to fixed point.
						clipState[2] = outputX << 8;
						clipState[3] = outputY << 8;

						selectedNode = ne;
						break;
					}
				} else if (intersectRect(ex0, ey0, ex1,
						ey1, pX0, pY0, pX1, pY1) != 0) {
					// intersectRect leaves the two clipped ends in clipPoints.
					int x1 = clipPoints[0][0];
					int y1 = clipPoints[0][1];
					int x2 = clipPoints[1][0];
					int y2 = clipPoints[1][1];

					// Sorting the ends gives the segment's bounding box for the tests below.
					if (ex0 > ex1) {
						int t = ex0;
						ex0 = ex1;
						ex1 = t;
					}

					if (ey0 > ey1) {
						int t = ey0;
						ey0 = ey1;
						ey1 = t;
					}

					// true when the clipped point lies outside the segment's box
					boolean inEdge0 = (x1 < ex0 || x1 > ex1 || y1 < ey0
							|| y1 > ey1) ? true : false;
					boolean inEdge1 = (x2 < ex0 || x2 > ex1 || y2 < ey0
							|| y2 > ey1) ? true : false;

					// Takes a clipped end that lies within the segment's box. When both do, the
					// one with the smaller y wins, and the second end wins a tie.
					if ((!inEdge0 || !inEdge1)) {
						if (inEdge1) {
							clipState[2] = x1;
							clipState[3] = y1;
						} else if (!inEdge0 && y1 < y2) {
							clipState[2] = x1;
							clipState[3] = y1;
						} else {
							clipState[2] = x2;
							clipState[3] = y2;
						}

						selectedNode = ne;
						break;
					}
				}
				ns = ne;
			}

			// The first node with a hit wins, and later nodes are not tested.
			if (selectedNode != -1) {
				return selectedNode;
			}
		}

		return -1;
	}
}
